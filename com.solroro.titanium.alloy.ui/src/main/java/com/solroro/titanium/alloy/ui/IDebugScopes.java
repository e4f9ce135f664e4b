/*
 * Holds the debug option scope string for this plug-in.
 */
package com.solroro.titanium.alloy.ui;

public interface IDebugScopes
{
	public static final String DEBUG = "com.solroro.titanium.alloy.ui/debug"; //$NON-NLS-1$
}
