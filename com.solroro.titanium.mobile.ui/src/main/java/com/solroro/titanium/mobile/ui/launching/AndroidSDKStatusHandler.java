package com.solroro.titanium.mobile.ui.launching;

import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.ui.dashboard.DashboardUtil;
import com.aptana.ui.util.UIUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * When no Android SDK is available, closes the source dialog (if any), opens the dashboard and warns the user that the
 * SDK is missing.
 */
public class AndroidSDKStatusHandler implements IStatusHandler {

	@Override
	public Object handleStatus(IStatus status, Object source) throws CoreException {
		// Does nothing while at least one SDK is available; the status argument is never
		// inspected. The source dialog is closed before the dashboard and warning open.
		if (AndroidSDKLocator.getInstance().getAvailable().isEmpty()) {
			if (source instanceof Dialog) {
				((Dialog) source).close();
			}
			DashboardUtil.openDashboard(true);
			MessageDialog.openWarning(UIUtils.getActiveShell(),
					Messages.AndroidSDKStatusHandler_MissingSDKDialog_Title,
					Messages.AndroidSDKStatusHandler_MissingSDKDialog_Message);
		}
		// Returns null whether or not the warning was shown.
		return null;
	}

}
