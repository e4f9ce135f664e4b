package com.solroro.titanium.mobile.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.internal.browser.BrowserManager;
import org.eclipse.ui.internal.browser.IBrowserDescriptorWorkingCopy;
import org.junit.jupiter.api.Test;

/** The Mobile Web page keeps the browser and preview server chosen and shows them again. */
@SuppressWarnings("restriction")
class MobileWebPreferencePageTest
{
	private static final String PAGE_ID = "com.solroro.titanium.mobileweb.preference.page"; //$NON-NLS-1$

	@Test
	void theChosenBrowserAndServerAreStoredAndShownAgain() throws Exception
	{
		// a browser as the workbench's Web Browser page (Manage...) adds it
		IBrowserDescriptorWorkingCopy browser = BrowserManager.getInstance().createExternalWebBrowser();
		browser.setName("Test Browser"); //$NON-NLS-1$
		browser.setLocation("/bin/true"); //$NON-NLS-1$
		browser.save();

		PreferenceDialog dialog = PreferencePageTests.openAlone(PAGE_ID);
		Button useGlobal = useGlobal(dialog);
		Combo browsers = PreferencePageTests.find(useGlobal.getParent(), Combo.class).get(0);
		useGlobal.setSelection(false);
		browsers.select(browsers.indexOf("Test Browser")); //$NON-NLS-1$
		PreferencePageTests.ok(dialog);

		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.solroro.titanium.mobileweb.core"); //$NON-NLS-1$
		assertEquals("false", prefs.get("MOBILEWEB_BROWSER_USE_GLOBAL", null)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Test Browser", prefs.get("MOBILEWEB_BROWSER_NAME", null)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Built-in", prefs.get("MOBILEWEB_PREVIEW_SERVER", null)); //$NON-NLS-1$ //$NON-NLS-2$

		dialog = PreferencePageTests.openAlone(PAGE_ID);
		useGlobal = useGlobal(dialog);
		assertFalse(useGlobal.getSelection());
		assertEquals("Test Browser", PreferencePageTests.find(useGlobal.getParent(), Combo.class).get(0).getText()); //$NON-NLS-1$
		dialog.close();
	}

	/** The page's use-global check box, once the stored settings are shown (the page enables it then). */
	private static Button useGlobal(PreferenceDialog dialog) throws InterruptedException
	{
		Composite page = (Composite) ((PreferencePage) dialog.getSelectedPage()).getControl();
		Button useGlobal = PreferencePageTests.find(page, Button.class).stream()
				.filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get();
		assertTrue(PreferencePageTests.runUntil(useGlobal::isEnabled));
		return useGlobal;
	}
}
