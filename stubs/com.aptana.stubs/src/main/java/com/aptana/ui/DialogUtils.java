// Stand-in for the base IDE's dialog helpers: the members this product calls.
package com.aptana.ui;

import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class DialogUtils
{
	/**
	 * An information dialog with a "do not show again" box, remembered in the store under the key; shown only while
	 * that box was never ticked.
	 */
	public static int openIgnoreMessageDialogInformation(Shell shell, String title, String message,
			IPreferenceStore store, String key)
	{
		if (store.getBoolean(key))
		{
			return MessageDialogWithToggle.OK;
		}
		MessageDialogWithToggle dialog = MessageDialogWithToggle.openInformation(shell, title, message,
				"Do not show this message again", false, null, null); //$NON-NLS-1$
		store.setValue(key, dialog.getToggleState());
		return dialog.getReturnCode();
	}

	/** The same, remembered in the base IDE's own preferences. */
	public static int openIgnoreMessageDialogInformation(Shell shell, String title, String message, String key)
	{
		return openIgnoreMessageDialogInformation(shell, title, message,
				new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.aptana.ui"), key); //$NON-NLS-1$
	}
}
