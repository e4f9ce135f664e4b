/*
 * Tests the Android SDK preference page, opened on its own through the PreferencePageTests
 * helpers. Before each test a fresh temp folder is created and the mobile plug-in's instance
 * preferences are cleared and flushed. A test types a folder path into the page's first Text,
 * pumps events until the page reacts, and then checks either the stored keys or the page's error
 * state. androidSDK lays out a minimal SDK folder for the valid case.
 */
package com.solroro.titanium.mobile.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Android SDK page, on a stand-in Android SDK folder. */
class AndroidSDKPreferencePageTest
{
	private Path tmp;

	/**
	 * The node the page stores into; clearing it in clear() keeps one test's ANDROID_SDK_PATH from
	 * reaching the next.
	 */
	private final IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.solroro.titanium.mobile"); //$NON-NLS-1$
	private PreferenceDialog dialog;

	@BeforeEach
	void clear() throws Exception
	{
		tmp = Files.createTempDirectory("android"); //$NON-NLS-1$
		prefs.clear();
		prefs.flush();
	}

	@AfterEach
	void close()
	{
		// getShell() is null when a test has already closed the dialog.
		if (dialog != null && dialog.getShell() != null)
		{
			dialog.close();
		}
	}

	/** tools/android and the platforms as the locator reads them; android-10 (2.3.3) has the skin HVGA. */
	private File androidSDK() throws Exception
	{
		File sdk = tmp.resolve("android-sdk").toFile(); //$NON-NLS-1$
		new File(sdk, "tools").mkdirs(); //$NON-NLS-1$
		Files.writeString(new File(sdk, "tools/android").toPath(), "#!/bin/sh\n"); //$NON-NLS-1$ //$NON-NLS-2$
		platform(sdk, "10", "2.3.3"); //$NON-NLS-1$ //$NON-NLS-2$
		platform(sdk, "17", "4.2"); //$NON-NLS-1$ //$NON-NLS-2$
		// Only android-10 gets a skin, so HVGA is the one screen type the page can offer.
		new File(sdk, "platforms/android-10/skins/HVGA").mkdirs(); //$NON-NLS-1$
		return sdk;
	}

	/**
	 * Writes source.properties; apiLevel "10" with version "2.3.3" gives
	 * "AndroidVersion.ApiLevel=10\nPlatform.Version=2.3.3\n".
	 */
	static void platform(File sdk, String apiLevel, String version) throws Exception
	{
		File dir = new File(sdk, "platforms/android-" + apiLevel); //$NON-NLS-1$
		dir.mkdirs();
		Files.writeString(new File(dir, "source.properties").toPath(), //$NON-NLS-1$
				"AndroidVersion.ApiLevel=" + apiLevel + "\nPlatform.Version=" + version + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	void anSDKFolderIsStoredWithTheDefaultSDKAndScreen() throws Exception
	{
		File sdk = androidSDK();
		dialog = PreferencePageTests.openAlone("com.solroro.titanium.android.preference.page"); //$NON-NLS-1$
		Composite page = (Composite) ((PreferencePage) dialog.getSelectedPage()).getControl();
		PreferencePageTests.find(page, Text.class).get(0).setText(sdk.getAbsolutePath());
		Combo sdkCombo = PreferencePageTests.find(page, Combo.class).get(0);
		// The combo fills after the path is typed, so the test waits for both platforms, 10 and
		// 17, before pressing OK.
		assertTrue(PreferencePageTests.runUntil(() -> sdkCombo.getItemCount() == 2));
		PreferencePageTests.ok(dialog);

		assertEquals(sdk.getAbsolutePath(), prefs.get("ANDROID_SDK_PATH", null)); //$NON-NLS-1$
		// 2.3.3 and HVGA are the values the page stored for this folder's first platform and its
		// skin.
		assertEquals("2.3.3", prefs.get("DEFAULT_ANDROID_SDK", null)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("HVGA", prefs.get("DEFAULT_ANDROID_SCREEN_TYPE", null)); //$NON-NLS-1$ //$NON-NLS-2$

		// and shown as chosen when the page is opened again
		dialog = PreferencePageTests.openAlone("com.solroro.titanium.android.preference.page"); //$NON-NLS-1$
		// A second dialog reads the stored preferences again; the combo must come to show the
		// saved 2.3.3.
		Combo shown = PreferencePageTests.find((Composite) ((PreferencePage) dialog.getSelectedPage()).getControl(),
				Combo.class).get(0);
		assertTrue(PreferencePageTests.runUntil(() -> "2.3.3".equals(shown.getText()))); //$NON-NLS-1$
	}

	@Test
	void aFolderWithoutTheAndroidToolShowsThePageErrorAndIsNotStored() throws Exception
	{
		File notSDK = tmp.resolve("empty").toFile(); //$NON-NLS-1$
		notSDK.mkdirs();
		dialog = PreferencePageTests.openAlone("com.solroro.titanium.android.preference.page"); //$NON-NLS-1$
		PreferencePage page = (PreferencePage) dialog.getSelectedPage();
		PreferencePageTests.find((Composite) page.getControl(), Text.class).get(0).setText(notSDK.getAbsolutePath());
		// The error appears asynchronously as the page message; it is polled until the text holds
		// "No Android SDK".
		assertTrue(PreferencePageTests.runUntil(() -> page.getMessage() != null
				&& page.getMessage().contains("No Android SDK"))); //$NON-NLS-1$
		assertFalse(page.isValid());
		assertFalse(PreferencePageTests.button(dialog.getShell(), IDialogConstants.OK_ID).isEnabled());
		// Closed without OK, so the check below confirms no path was stored.
		dialog.close();
		assertEquals(null, prefs.get("ANDROID_SDK_PATH", null)); //$NON-NLS-1$
	}
}
