// Stand-in for the base IDE's message dialog runnable: opens a dialog on the UI thread and answers its result.
package com.aptana.ui.util;

public interface SafeMessageDialogRunnable
{
	int openMessageDialog();
}
