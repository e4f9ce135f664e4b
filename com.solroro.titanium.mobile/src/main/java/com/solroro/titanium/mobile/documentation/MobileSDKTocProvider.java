/*
 * Gives the Eclipse help system one primary table-of-contents contribution that wraps MobileSDKToc
 * and links it under the mobile SDK reference anchor in the UI plugin's toc file. The class also
 * listens for SDK changes: sdkChanged calls contentChanged, so the help system asks for the
 * contributions again.
 */
package com.solroro.titanium.mobile.documentation;

import com.solroro.titanium.core.SDKLocator;
import com.solroro.titanium.core.SDKManager;
import com.solroro.titanium.core.documentation.SDKListenerProxy;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;

import org.eclipse.help.AbstractTocProvider;
import org.eclipse.help.IToc;
import org.eclipse.help.ITocContribution;

public class MobileSDKTocProvider extends AbstractTocProvider implements SDKManager.SDKChangeListener
{

	/**
	 * This field is static and is created only by the first provider constructed. Later instances
	 * reuse it, so only that first provider is ever handed to the proxy.
	 */
	public static SDKListenerProxy proxy;

	public MobileSDKTocProvider()
	{
		if (proxy == null)
		{
			proxy = new SDKListenerProxy(this, TitaniumMobileSDKLocator.class);
		}
	}

	@Override
	public ITocContribution[] getTocContributions(String locale)
	{
		ITocContribution contribution = new ITocContribution()
		{

			public String getContributorId()
			{
				return "com.solroro.titanium.mobile"; //$NON-NLS-1$
			}

			public String getId()
			{
				return "com.solroro.titanium.mobileMobileSDKTocProvider"; //$NON-NLS-1$
			}

			public String getCategoryId()
			{
				return null;
			}

			public boolean isPrimary()
			{
				return true;
			}

			// A new toc is returned on each call, so its topics match the SDKs available at that
			// moment.
			public IToc getToc()
			{
				return new MobileSDKToc();
			}

			public String getLocale()
			{
				return locale;
			}

			public String[] getExtraDocuments()
			{
				return new String[0];
			}

			public String getLinkTo()
			{
				return "../com.solroro.titanium.ui/tocreference.xml#titanium_mobile_sdk_reference"; //$NON-NLS-1$
			}

		};
		return new ITocContribution[] { contribution };
	}

	public void sdkChanged(Class<? extends SDKLocator> clazz)
	{
		contentChanged();
	}

}
