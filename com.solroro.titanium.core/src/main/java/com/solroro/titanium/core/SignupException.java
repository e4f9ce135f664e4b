package com.solroro.titanium.core;

/**
 * The account service refused a sign-up; the message gives its reason.
 */
public class SignupException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SignupException(String message)
	{
		super(message);
	}
}
