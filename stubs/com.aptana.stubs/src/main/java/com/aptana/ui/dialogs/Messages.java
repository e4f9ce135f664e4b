// Stand-in for the base IDE's dialog texts: the members this product reads.
package com.aptana.ui.dialogs;

public class Messages
{
	public static String ProjectSelectionDialog_Title = "Project Selection"; //$NON-NLS-1$
	public static String ProjectSelectionDialog_Message = "Select a project:"; //$NON-NLS-1$
}
