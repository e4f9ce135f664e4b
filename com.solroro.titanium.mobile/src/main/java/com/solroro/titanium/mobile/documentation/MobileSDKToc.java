/*
 * Builds a help table of contents on demand, with one topic for each available Titanium mobile SDK
 * whose version parses. The topic list is rebuilt from the SDK locator on every getTopics or
 * getChildren call, so it reflects SDKs added or removed since the last call. No state is kept
 * between calls.
 */
package com.solroro.titanium.mobile.documentation;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.mobile.MobilePlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.VersionUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.help.IToc;
import org.eclipse.help.ITopic;
import org.eclipse.help.IUAElement;
import org.osgi.framework.Version;

public class MobileSDKToc implements IToc
{

	public boolean isEnabled(IEvaluationContext context)
	{
		return true;
	}

	public IUAElement[] getChildren()
	{
		return getTopics();
	}

	public String getHref()
	{
		return null;
	}

	public String getLabel()
	{
		return Messages.SimpleToc_TitaniumMobileSDKs;
	}

	/**
	 * A qualifier that is not numeric makes parseInt throw NumberFormatException, and that version
	 * is logged and skipped. A version the parser rejects throws IllegalArgumentException, which
	 * is caught after its narrower subclass and is also logged and skipped. A numeric qualifier
	 * below zero is skipped without logging.
	 */
	public ITopic[] getTopics()
	{
		List<ITopic> al = new ArrayList<ITopic>();
		List<SDKEntity> sdks = TitaniumMobileSDKLocator.getInstance().getAvailable();
		for (SDKEntity sdkEntity : sdks)
		{
			try
			{
				Version v = VersionUtil.parseVersion(sdkEntity.getVersion());
				// Skip versions whose qualifier is a negative number
				if (!"".equals(v.getQualifier()) && Integer.parseInt(v.getQualifier()) < 0) //$NON-NLS-1$
					continue;
				// The label is the SDK version put into the localized message pattern, and the
				// link is a redirect address with the raw version string appended.
				al.add(new MobileSDKTopic(MessageFormat.format(Messages.SimpleToc_TitaniumMobileSDK, sdkEntity
						.getVersion()),
						"http://studio.example/redirect.php?location=docs_mobile&version=" //$NON-NLS-1$
								+ sdkEntity.getVersion()));
			}
			catch (NumberFormatException nfe)
			{
				IdeLog.logInfo(MobilePlugin.getDefault(),
						MessageFormat.format("Skipping continuous-build-type version {0}", sdkEntity.getVersion())); //$NON-NLS-1$
			}
			catch (IllegalArgumentException iae)
			{
				IdeLog.logInfo(MobilePlugin.getDefault(), MessageFormat.format(
						"Error parsing non-OSGI-compliant SDK version {0}", sdkEntity.getVersion())); //$NON-NLS-1$
			}
		}
		return al.toArray(new ITopic[0]);
	}

	public ITopic getTopic(String href)
	{
		return null;
	}

}
