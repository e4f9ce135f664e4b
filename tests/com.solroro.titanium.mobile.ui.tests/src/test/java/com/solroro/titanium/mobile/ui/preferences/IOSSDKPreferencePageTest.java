/*
 * Opens the iOS preference page through the workbench dialog, checks that the display combo starts
 * at the non-retina entry once the stored preferences are cleared, then picks the tall retina
 * entry, presses OK and reads the stored value back from the instance-scope node. The dialog is
 * kept in a field so the after-each step can close it when an assertion fails before OK.
 */
package com.solroro.titanium.mobile.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.solroro.titanium.mobile.preferences.IOSDisplayType;

/** The iOS page stores the default display. */
class IOSSDKPreferencePageTest
{
	private final IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.solroro.titanium.mobile"); //$NON-NLS-1$
	private PreferenceDialog dialog;

	@BeforeEach
	void clear() throws Exception
	{
		// Clearing and flushing the node makes the page fall back to its default, which the first
		// assertion expects to be the non-retina display.
		prefs.clear();
		prefs.flush();
	}

	@AfterEach
	void close()
	{
		// Pressing OK closes the dialog, which leaves its shell null, so this only closes a dialog
		// that a failed assertion left open.
		if (dialog != null && dialog.getShell() != null)
		{
			dialog.close();
		}
	}

	@Test
	void theChosenDisplayIsStored() throws Exception
	{
		dialog = PreferencePageTests.open("com.solroro.titanium.ios.preference.page"); //$NON-NLS-1$
		Composite page = (Composite) ((PreferencePage) dialog.getSelectedPage()).getControl();
		Combo display = PreferencePageTests.find(page, Combo.class).get(0);
		assertEquals(IOSDisplayType.NON_RETINA.getName(), display.getText());
		display.select(display.indexOf(IOSDisplayType.RETINA_TALL.getName()));
		// SWT's select() sends no Selection event, so the event is fired by hand for the page to
		// record the new choice.
		display.notifyListeners(SWT.Selection, new Event());
		PreferencePageTests.ok(dialog);

		// The stored value is the string RETINA_TALL, not the combo label that getName() gives.
		assertEquals("RETINA_TALL", prefs.get("iOSDisplay", null)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
