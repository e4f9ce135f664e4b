package com.solroro.titanium.mobile.documentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IToc;
import org.eclipse.help.ITopic;
import org.junit.jupiter.api.Test;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;

/**
 * The help system's TOC holds, at com.solroro.titanium.ui's Titanium Reference anchor, one topic per installed SDK, and follows a
 * newly installed SDK.
 */
class MobileSDKTocTest
{
	@Test
	void theReferenceTocListsEachInstalledSDK() throws Exception
	{
		String sdkHome = System.getenv("TITANIUM_SDK_HOME"); //$NON-NLS-1$
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), sdkHome, "3.2.0.GA") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.inheritIO().start().waitFor());
		InstanceScope.INSTANCE.getNode(TitaniumCorePlugin.PLUGIN_ID).put(TitaniumMobileSDKLocator.SDK_PATH_PREF, sdkHome);
		TitaniumCorePlugin.getDefault().getSDKManager().update(TitaniumMobileSDKLocator.class);
		assertEquals("http://studio.example/redirect.php?location=docs_mobile&version=3.2.0.GA", //$NON-NLS-1$
				referenceTopics().get("Titanium Mobile SDK 3.2.0.GA")); //$NON-NLS-1$

		// an SDK installed later shows once the SDK manager is told
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), sdkHome, "3.3.0.GA") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.inheritIO().start().waitFor());
		TitaniumCorePlugin.getDefault().getSDKManager().update(TitaniumMobileSDKLocator.class);
		assertTrue(referenceTopics().containsKey("Titanium Mobile SDK 3.3.0.GA")); //$NON-NLS-1$
	}

	private static Map<String, String> referenceTopics()
	{
		Map<String, String> topics = new HashMap<String, String>();
		for (IToc toc : HelpSystem.getTocs())
		{
			if ("Titanium Reference".equals(toc.getLabel())) //$NON-NLS-1$
			{
				for (ITopic topic : toc.getTopics())
				{
					topics.put(topic.getLabel(), topic.getHref());
				}
			}
		}
		return topics;
	}
}
