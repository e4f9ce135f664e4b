package com.solroro.titanium.core.user;

/**
 * The account service refused a sign-in; the message gives its reason.
 */
public class LoginException extends Exception
{
	private static final long serialVersionUID = 1L;

	public LoginException(String message)
	{
		super(message);
	}
}
