package com.solroro.titanium.mobile.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** The Titanium page, on the stand-in Titanium SDK home (TITANIUM_SDK_HOME) and an Android SDK folder. */
class TitaniumPreferencePageTest
{
	@Test
	void theAndroidSDKOfTheTitaniumSDKsAPILevelAndTheMobileWebBrowserAreStored() throws Exception
	{
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getenv("TITANIUM_SDK_HOME")).inheritIO().start().waitFor()); //$NON-NLS-1$
		IEclipsePreferences mobile = InstanceScope.INSTANCE.getNode("com.solroro.titanium.mobile"); //$NON-NLS-1$
		mobile.clear();
		File sdk = Files.createTempDirectory("android").toFile(); //$NON-NLS-1$
		new File(sdk, "tools").mkdirs(); //$NON-NLS-1$
		Files.writeString(new File(sdk, "tools/android").toPath(), "#!/bin/sh\n"); //$NON-NLS-1$ //$NON-NLS-2$
		AndroidSDKPreferencePageTest.platform(sdk, "8", "2.2"); //$NON-NLS-1$ //$NON-NLS-2$
		AndroidSDKPreferencePageTest.platform(sdk, "10", "2.3.3"); //$NON-NLS-1$ //$NON-NLS-2$

		PreferenceDialog dialog = PreferencePageTests.openAlone("com.solroro.titanium.preference.page"); //$NON-NLS-1$
		PreferencePage page = (PreferencePage) dialog.getSelectedPage();
		Composite control = (Composite) page.getControl();
		// text fields: Titanium SDK home, iOS SDK (shown on macOS only), Android SDK, ...
		PreferencePageTests.find(control, Text.class).get(2).setText(sdk.getAbsolutePath());
		Combo androidSDKs = PreferencePageTests.find(control, Combo.class).get(0);
		assertTrue(PreferencePageTests.runUntil(() -> androidSDKs.getItemCount() == 2));
		// the stand-in Titanium SDKs name API level 10, which wins over the page's default level 8
		assertEquals("2.3.3", androidSDKs.getText()); //$NON-NLS-1$
		Button useGlobalBrowser = PreferencePageTests.find(control, Button.class).stream()
				.filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get();
		// the stored Mobile Web settings are shown from a job; the browser choice is enabled after it
		assertTrue(PreferencePageTests.runUntil(useGlobalBrowser::isEnabled));
		useGlobalBrowser.setSelection(false);
		assertTrue(PreferencePageTests.runUntil(page::isValid));
		PreferencePageTests.ok(dialog);

		assertEquals(sdk.getAbsolutePath(), mobile.get("ANDROID_SDK_PATH", null)); //$NON-NLS-1$
		assertEquals("2.3.3", mobile.get("DEFAULT_ANDROID_SDK", null)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("false", InstanceScope.INSTANCE.getNode("com.solroro.titanium.mobileweb.core") //$NON-NLS-1$ //$NON-NLS-2$
				.get("MOBILEWEB_BROWSER_USE_GLOBAL", null)); //$NON-NLS-1$
	}
}
