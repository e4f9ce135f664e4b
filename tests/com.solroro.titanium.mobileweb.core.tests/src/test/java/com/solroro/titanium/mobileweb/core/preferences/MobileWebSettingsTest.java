package com.solroro.titanium.mobileweb.core.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.mobileweb.core.MobileWebCorePlugin;
import com.solroro.titanium.mobileweb.core.internal.MobileWebPlatform;

/**
 * J15 (as far as it runs without the preference page): the Mobile Web browser and preview server settings are
 * stored in the Mobile Web core's preferences and read back; the Mobile Web platform is registered.
 */
class MobileWebSettingsTest
{
	private final IEclipsePreferences node = InstanceScope.INSTANCE.getNode(MobileWebCorePlugin.PLUGIN_ID);

	@AfterEach
	void clear() throws Exception
	{
		node.clear();
		node.flush();
	}

	@Test
	void browserSettingsAreStoredAndReadBack() throws Exception
	{
		MobilePreferenceUtil.setMobileWebBrowserUseGlobal(false);
		MobilePreferenceUtil.setMobileWebBrowserName("firefox"); //$NON-NLS-1$
		assertFalse(MobilePreferenceUtil.getMobileWebBrowserUseGlobal());
		assertEquals("firefox", MobilePreferenceUtil.getMobileWebBrowserName()); //$NON-NLS-1$
		assertEquals(2, node.keys().length);
	}

	@Test
	void unsetSettingsUseTheGlobalBrowserAndNoServer()
	{
		assertTrue(MobilePreferenceUtil.getMobileWebBrowserUseGlobal());
		assertNull(MobilePreferenceUtil.getMobileWebBrowserName());
		assertNull(MobilePreferenceUtil.getMobileWebPreviewServer());
	}

	@Test
	void previewServerIsKeptByName() throws Exception
	{
		MobilePreferenceUtil.setMobileWebPreviewServer(() -> "Preview"); //$NON-NLS-1$
		assertEquals(1, node.keys().length);
		assertEquals("Preview", node.get(node.keys()[0], null)); //$NON-NLS-1$
		MobilePreferenceUtil.setMobileWebPreviewServer(null);
		assertEquals(0, node.keys().length);
	}

	@Test
	void mobileWebPlatformRegistered()
	{
		assertTrue(TitaniumCorePlugin.getDefault().getMobilePlatformRegistry()
				.getPlatformById("mobileweb") instanceof MobileWebPlatform); //$NON-NLS-1$
	}
}
