package com.solroro.titanium.acs.internal.ui.actions;

import com.aptana.core.util.ProcessStatus;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.dialogs.HyperlinkInfoPopupDialog;
import com.aptana.ui.util.UIUtils;
import com.aptana.ui.util.WorkbenchBrowserUtil;

import java.text.MessageFormat;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class NodeACSSetCNameHandler extends NodeACSAbstractHandler {

	/**
	 * Schemes tried in this order, both when stripping the published URL and when validating
	 * input.
	 */
	private static final String[] PROTOCOL_PREFIX = new String[] { "http://", "https://" };

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IResource resource = UIUtils.getSelectedResource(((IEvaluationContext) event.getApplicationContext()));
		if (resource != null) {
			IProject project = resource.getProject();
			String initialCName = getNodeACSManager().getCName(project);

			if (StringUtil.isEmpty(initialCName)) {
				String publishedURL = getNodeACSManager().getPublishedURL(project);
				initialCName = publishedURL;

				if (publishedURL != null) {
					for (String protocol : PROTOCOL_PREFIX) {
						int idx = publishedURL.indexOf(protocol);

						if (idx > -1) {
							initialCName = publishedURL.substring(idx + protocol.length());
							break;
						}
					}
				}
			}

			InputDialog dlg = new InputDialog(UIUtils.getActiveShell(), Messages.NodeACSSetCNameHandler_Title,
					Messages.NodeACSSetCNameHandler_Message, initialCName, new IInputValidator() {

						public String isValid(String newText) {
							if (StringUtil.isEmpty(newText)) {
								// empty input is accepted
								return null;
							}

							for (String prefix : PROTOCOL_PREFIX) {
								if (newText.toLowerCase().startsWith(prefix)) {
									return Messages.NodeACSSetCNameHandler_ERR_ProtocolPrefix;
								}
							}

							return null;
						}

					});

			if (dlg.open() == Window.OK) {
				String newCName = dlg.getValue();

				// Comparing against the prefilled value means that accepting the dialog without
				// edits, even when it showed the stripped URL, changes nothing.
				if (newCName.equals(initialCName)) {
					// unchanged input, nothing to do
					return null;
				}

				final IStatus result = getNodeACSManager().setCName(project, newCName);
				// A null status is treated as nothing to report, so neither the popup nor an error
				// appears.
				if (result != null) {
					if (result.isOK()) {
						HyperlinkInfoPopupDialog popupDialog = new HyperlinkInfoPopupDialog(UIUtils
								.getActiveWorkbenchWindow().getShell(), Messages.NodeACSSetCNameHandler_Success_Title,
								MessageFormat.format(Messages.NodeACSSetCNameHandler_Success_Message, newCName),
								new SelectionAdapter() {

									@Override
									public void widgetSelected(SelectionEvent e) {
										// The popup passes back the text of the clicked link,
										// which is opened only when it is not empty.
										String url = e.text;
										if (!StringUtil.isEmpty(url)) {
											WorkbenchBrowserUtil.launchExternalBrowser(url);
										}
									}
								});
						popupDialog.open();
						popupDialog.getShell().setFocus();
					} else {
						String errorMsg;
						if (result instanceof ProcessStatus) {
							errorMsg = ((ProcessStatus) result).getStdErr();
						} else {
							errorMsg = result.getMessage();
						}
						UIUtils.showErrorMessage(Messages.NodeACSSetCNameHandler_ERR_Title, errorMsg);
					}
				}
			}
		}

		return null;
	}
}
