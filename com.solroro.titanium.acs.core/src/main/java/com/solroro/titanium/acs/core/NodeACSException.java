/*
 * Checked exception for Node.ACS failures, built from a message, a cause, or both.
 */
package com.solroro.titanium.acs.core;

public class NodeACSException extends Exception {

	private static final long serialVersionUID = 5418257413815316963L;

	public NodeACSException(String message) {
		super(message);
	}

	public NodeACSException(Throwable e) {
		super(e);
	}

	public NodeACSException(String message, Throwable e) {
		super(message, e);
	}

}
