package com.solroro.titanium.core.user;

/**
 * The signed-in account. The password is only known in the session that signed in.
 */
public class TitaniumUser
{
	private final String username;
	private final String password;
	private final String sessionId;

	public TitaniumUser(String username, String password, String sessionId)
	{
		this.username = username;
		this.password = password;
		this.sessionId = sessionId;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	public String getSessionId()
	{
		return sessionId;
	}
}
