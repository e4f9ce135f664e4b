package com.solroro.titanium.mobile.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.solroro.titanium.core.cli.NodeJSExecuter;
import com.solroro.titanium.mobile.cli.TitaniumPrefSync;

/**
 * The registered initializer fills the defaults and syncs the Titanium CLI's config with the preferences.
 */
class PreferenceDefaultsTest
{
	private static final String CLI_KEY = "sdk.defaultInstallLocation"; //$NON-NLS-1$
	private static String sdkHome;

	@BeforeAll
	static void sdkHome() throws Exception
	{
		sdkHome = System.getenv("TITANIUM_SDK_HOME"); //$NON-NLS-1$
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), sdkHome) //$NON-NLS-1$ //$NON-NLS-2$
				.inheritIO().start().waitFor());
	}

	private static String cliConfig(String... value)
	{
		String[] args = new String[value.length + 2];
		args[0] = "config"; //$NON-NLS-1$
		args[1] = CLI_KEY;
		System.arraycopy(value, 0, args, 2, value.length);
		IStatus status = new NodeJSExecuter().runCommandWithNoLogin(null, args);
		return status.isOK() ? status.getMessage().trim() : null;
	}

	@Test
	void theInitializerSetsTheDefaultsOfTheMobileNode()
	{
		// the initializer stores the display's name, which the reader does not parse and so reads as the default
		assertEquals(MobileCorePreferenceInitializer.DEFAULT_IOS_DISPLAY.getName(), Platform.getPreferencesService()
				.getString("com.solroro.titanium.mobile", IMobilePreferenceConstants.IOS_DISPLAY, null, null)); //$NON-NLS-1$
		assertEquals(IOSDisplayType.NON_RETINA, MobilePreferenceUtil.getIOSDisplayType());
		// the Android sync ran and copied the effective SDK path into the defaults
		assertNotNull(DefaultScope.INSTANCE.getNode("com.solroro.titanium.mobile").get("DEFAULT_ANDROID_SDK", null)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void theCLIsSdkFolderIsAdoptedAndPreferenceChangesGoBackToTheCLI() throws Exception
	{
		IEclipsePreferences core = InstanceScope.INSTANCE.getNode("com.solroro.titanium.core"); //$NON-NLS-1$
		core.remove("TITANIUM_SDK_PATH"); //$NON-NLS-1$
		String empty = Files.createTempDirectory("nosdk").toString(); //$NON-NLS-1$

		// a folder without SDKs in the CLI's config is not taken over
		cliConfig(empty);
		new TitaniumPrefSync().initialize();
		assertEquals(null, core.get("TITANIUM_SDK_PATH", null)); //$NON-NLS-1$

		// the SDK home is
		cliConfig(sdkHome);
		new TitaniumPrefSync().initialize();
		assertEquals(sdkHome, core.get("TITANIUM_SDK_PATH", null)); //$NON-NLS-1$

		// a changed preference is written to the CLI's config
		core.put("TITANIUM_SDK_PATH", empty); //$NON-NLS-1$
		assertEquals(empty, cliConfig());
		core.put("TITANIUM_SDK_PATH", sdkHome); //$NON-NLS-1$
		assertEquals(sdkHome, cliConfig());
	}
}
