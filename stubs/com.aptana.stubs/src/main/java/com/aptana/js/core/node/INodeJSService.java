// Stand-in for the base IDE's Node.js service (com.aptana.js.core.node), with the member the product calls.
package com.aptana.js.core.node;

public interface INodeJSService
{
	/** Whether a node executable is on the PATH. */
	boolean isInstalled();
}
