/*
 * Holds two debug-option keys, the second nested under the first one's path.
 */
package com.solroro.titanium.publish;

public interface IDebugScopes
{

	static final String DEBUG = "com.solroro.titanium.publish/debug"; //$NON-NLS-1$

	static final String API = "com.solroro.titanium.publish/debug/api"; //$NON-NLS-1$
}
