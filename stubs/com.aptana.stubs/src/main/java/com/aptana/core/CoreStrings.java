// Stand-in for the base IDE's shared UI words: the members this product calls.
package com.aptana.core;

public class CoreStrings
{
	public static final String BROWSE = "Browse"; //$NON-NLS-1$
	public static final String NEW = "New"; //$NON-NLS-1$
	public static final String ADD = "Add"; //$NON-NLS-1$
	public static final String EDIT = "Edit"; //$NON-NLS-1$
	public static final String DELETE = "Delete"; //$NON-NLS-1$
	public static final String REFRESH = "Refresh"; //$NON-NLS-1$
}
