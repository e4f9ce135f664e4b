/*
 * Opens the selected project's published Node.ACS URL in the external browser. Enablement is
 * tracked separately: setEnabled records the project of the current selection, and isEnabled asks
 * the manager for that project's published URL on each call. The command is therefore enabled only
 * while a non-empty URL exists.
 */
package com.solroro.titanium.acs.internal.ui.actions;

import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.UIUtils;
import com.aptana.ui.util.WorkbenchBrowserUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class NodeACSViewAppHandler extends NodeACSAbstractHandler {

	/**
	 * Project captured by setEnabled; null when the selection has no resource.
	 */
	private IProject selectedProject;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IResource resource = UIUtils.getSelectedResource(((IEvaluationContext) event.getApplicationContext()));
		if (resource != null) {
			IProject project = resource.getProject();
			// An empty URL makes the command do nothing, even when it is invoked directly.
			String url = getNodeACSManager().getPublishedURL(project);
			if (!StringUtil.isEmpty(url)) {
				WorkbenchBrowserUtil.launchExternalBrowser(url);
			}
		}
		return null;
	}

	@Override
	public void setEnabled(Object evaluationContext) {
		selectedProject = null;
		IResource selectedResource = UIUtils
				.getSelectedResource((IEvaluationContext) evaluationContext);
		if (selectedResource != null)
			selectedProject = selectedResource.getProject();
	}

	@Override
	public boolean isEnabled() {
		boolean enabled = false;
		if (selectedProject != null) {
			String url = getNodeACSManager().getPublishedURL(selectedProject);
			enabled = !StringUtil.isEmpty(url);
		}
		return enabled;
	}

}
