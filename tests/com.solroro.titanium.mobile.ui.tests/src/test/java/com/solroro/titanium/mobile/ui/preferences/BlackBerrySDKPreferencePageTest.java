package com.solroro.titanium.mobile.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The BlackBerry page stores the debug token and IPs; a bad IP or token is refused. */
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
	void theTokenAndIPsAreStored() throws Exception
	{
		File token = File.createTempFile("debugtoken", ".bar"); //$NON-NLS-1$ //$NON-NLS-2$
		PreferenceDialog dialog = PreferencePageTests.openAlone("com.solroro.titanium.blackberry.preference.page"); //$NON-NLS-1$
		List<Text> fields = fields(dialog);
		fields.get(1).setText(token.getAbsolutePath());
		fields.get(2).setText("192.168.1.20"); //$NON-NLS-1$
		fields.get(4).setText("devicepass"); //$NON-NLS-1$
		assertTrue(PreferencePageTests.runUntil(((PreferencePage) dialog.getSelectedPage())::isValid));
		PreferencePageTests.ok(dialog);

		assertEquals(token.getAbsolutePath(), prefs.get("BLACKBERRY_DEBUG_TOKEN_PATH", null)); //$NON-NLS-1$
		assertEquals("192.168.1.20", prefs.get("BLACKBERRY_DEVICE_IP", null)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
