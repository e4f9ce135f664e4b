/*
 * Base for command handlers in this package that reach the shared Node.ACS manager through the
 * core plugin singleton.
 */
package com.solroro.titanium.acs.internal.ui.actions;

import com.solroro.titanium.acs.core.ACSCorePlugin;
import com.solroro.titanium.acs.core.INodeACSManager;

import org.eclipse.core.commands.AbstractHandler;

abstract class NodeACSAbstractHandler extends AbstractHandler {

	protected INodeACSManager getNodeACSManager() {
		return ACSCorePlugin.getDefault().getNodeACSManager();
	}

}
