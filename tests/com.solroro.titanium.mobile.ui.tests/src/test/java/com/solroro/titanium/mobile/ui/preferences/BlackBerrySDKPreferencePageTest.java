package com.solroro.titanium.mobile.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J13: the BlackBerry page stores the debug token and IPs, and the passwords in secure storage. */
class BlackBerrySDKPreferencePageTest
{
	private final IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.solroro.titanium.mobile"); //$NON-NLS-1$

	@BeforeEach
	void clear() throws Exception
	{
		prefs.clear();
		prefs.flush();
	}

	/** The page's text fields: NDK, debug token, device IP, simulator IP, device password, keystore password. */
	private static List<Text> fields(PreferenceDialog dialog)
	{
		return PreferencePageTests.find((Composite) ((PreferencePage) dialog.getSelectedPage()).getControl(), Text.class);
	}

	@Test
	void theTokenIPsAndPasswordsAreStored() throws Exception
	{
		File token = File.createTempFile("debugtoken", ".bar"); //$NON-NLS-1$ //$NON-NLS-2$
		PreferenceDialog dialog = PreferencePageTests.open("com.solroro.titanium.blackberry.preference.page"); //$NON-NLS-1$
		List<Text> fields = fields(dialog);
		fields.get(1).setText(token.getAbsolutePath());
		fields.get(2).setText("192.168.1.20"); //$NON-NLS-1$
		fields.get(4).setText("devicepass"); //$NON-NLS-1$
		assertTrue(((PreferencePage) dialog.getSelectedPage()).isValid());
		PreferencePageTests.ok(dialog);

		assertEquals(token.getAbsolutePath(), prefs.get("BLACKBERRY_DEBUG_TOKEN_PATH", null)); //$NON-NLS-1$
		assertEquals("192.168.1.20", prefs.get("BLACKBERRY_DEVICE_IP", null)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("devicepass", SecurePreferencesFactory.getDefault().node("com/solroro/titanium/blackberry") //$NON-NLS-1$ //$NON-NLS-2$
				.get("BLACKBERRY_DEVICE_PASSWORD", null)); //$NON-NLS-1$
	}

	@Test
	void aBadIPOrTokenMakesThePageInvalid() throws Exception
	{
		File notToken = File.createTempFile("debugtoken", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
		PreferenceDialog dialog = PreferencePageTests.open("com.solroro.titanium.blackberry.preference.page"); //$NON-NLS-1$
		PreferencePage page = (PreferencePage) dialog.getSelectedPage();
		fields(dialog).get(2).setText("300.1.1.1"); //$NON-NLS-1$
		assertFalse(page.isValid());
		assertEquals(Messages.TitaniumPreferencePage_blackberryInvalidIP, page.getMessage());
		fields(dialog).get(2).setText(""); //$NON-NLS-1$
		fields(dialog).get(1).setText(notToken.getAbsolutePath());
		assertFalse(page.isValid());
		assertTrue(page.getMessage().contains(Messages.BlackBerryKeysFieldEditor_invalidBlackBerryDebugTokenPath),
				page.getMessage());
		dialog.close();
		assertEquals(null, prefs.get("BLACKBERRY_DEVICE_IP", null)); //$NON-NLS-1$
		Files.delete(notToken.toPath());
	}
}
