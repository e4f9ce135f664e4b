package com.solroro.titanium.acs.core;

/**
 * The user logged in to Node.ACS (acs login).
 */
public class NodeACSUser
{
	private final String username;
	private final String password;

	public NodeACSUser(String username, String password)
	{
		this.username = username;
		this.password = password;
	}
}
