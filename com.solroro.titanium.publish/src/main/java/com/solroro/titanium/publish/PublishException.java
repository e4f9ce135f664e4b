/*
 * Checked exception for publish failures, built from a message, a cause, or both, each passed
 * straight to Exception.
 */
package com.solroro.titanium.publish;

public class PublishException extends Exception
{
	private static final long serialVersionUID = -6580873350176531972L;

	public PublishException(String message)
	{
		super(message);
	}

	public PublishException(Throwable th)
	{
		super(th);
	}

	public PublishException(String message, Throwable th)
	{
		super(message, th);
	}
}
