/*
 * Answers two expression properties for the mobileweb UI. hasMobileWebSDK takes the project from
 * the receiver when the receiver is a resource, otherwise from the current selection. It is true
 * only when that project's Titanium SDK is a mobile SDK whose supported SDK types include
 * mobileweb. isMobileWebEmulatorAvailable is true whenever the Android SDK locator reports a
 * latest version, and every other property name yields false.
 */
package com.solroro.titanium.mobileweb.ui.propertyTesters;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.mobile.MobileSDKEntity;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.aptana.ui.util.UIUtils;

import java.util.Set;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * MobileWebPropertyTester
 */
public class MobileWebPropertyTester extends PropertyTester {

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object,
	 * java.lang.String, java.lang.Object[], java.lang.Object)
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if ("hasMobileWebSDK".equals(property)) //$NON-NLS-1$
		{
			IProject project = null;
			if(receiver instanceof IResource)
			{
				project = ((IResource) receiver).getProject();
			}
			else
			{
				IResource activeResource = UIUtils.getSelectedResource();
				if(activeResource == null)
					return false;
				project = activeResource.getProject();
			}

			try
			{
				SDKEntity tiSDK = TitaniumMobileSDKTools.getProjectSDK(project);
				// A null SDK fails this check too, because instanceof is false for null.
				if (!(tiSDK instanceof MobileSDKEntity))
				{
					return false;
				}
				Set<String> supportedPlatformSDKs = ((MobileSDKEntity) tiSDK).getSupportedSDKTypes();
				return supportedPlatformSDKs.contains("mobileweb"); //$NON-NLS-1$
			} catch (CoreException e) {
				return false;
			}
		} else if ("isMobileWebEmulatorAvailable".equals(property)) {
			if (AndroidSDKLocator.getInstance().getLatestVersion() != null){
				return true;
			}
			return false;
		}

		return false;
	}

}
