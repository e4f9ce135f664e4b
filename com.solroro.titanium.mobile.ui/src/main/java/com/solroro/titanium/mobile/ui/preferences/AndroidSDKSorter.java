/*
 * Orders Android SDK entries in reverse of their own compareTo order; equal entries and any other
 * elements fall back to the default ViewerSorter comparison.
 */
package com.solroro.titanium.mobile.ui.preferences;

import com.solroro.titanium.mobile.android.AndroidSDKEntity;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class AndroidSDKSorter extends ViewerSorter
{
	@Override
	public int compare(Viewer viewer, Object e1, Object e2)
	{
		if (e1 instanceof AndroidSDKEntity && e2 instanceof AndroidSDKEntity)
		{
			int result = ((AndroidSDKEntity) e1).compareTo((AndroidSDKEntity) e2);
			if (result != 0)
			{
				return -result;
			}
		}
		return super.compare(viewer, e1, e2);
	}
}
