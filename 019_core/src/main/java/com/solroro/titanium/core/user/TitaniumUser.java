package com.solroro.titanium.core.user;

import com.solroro.titanium.core.TitaniumUserManager;

/**
 * The signed-in account. The password of the session that signed in is kept in the secure storage when it is
 * asked for; a user remembered from an earlier start reads it from there.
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
		if (password == null)
		{
			return TitaniumUserManager.getKeptPassword(username);
		}
		TitaniumUserManager.keepPassword(username, password);
		return password;
	}

	public String getSessionId()
	{
		return sessionId;
	}
}
