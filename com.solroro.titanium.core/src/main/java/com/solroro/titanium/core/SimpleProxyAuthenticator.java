/*
 * Gives the user and password passed at construction only when a proxy asks for authentication;
 * any other requestor, such as a web server, gets null, so these credentials are offered to
 * proxies alone.
 */
package com.solroro.titanium.core;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers proxy authentication requests with one fixed user and password.
 */
public class SimpleProxyAuthenticator extends Authenticator
{
	private final String user;
	private final String password;

	public SimpleProxyAuthenticator(String user, String password)
	{
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication()
	{
		if (getRequestorType() != RequestorType.PROXY)
		{
			return null;
		}
		return new PasswordAuthentication(user, password.toCharArray());
	}
}
