/*
 * Checks the Tizen platform wiring in four parts. The platform and its UI contributor must be
 * registered, and TizenSDKLocator must accept the SDK folder named by the titanium.tizenSDK
 * property and refuse an empty temporary folder. A stored SDK path preference must reach the
 * shared locator and, through sdb, the attached device. The preference page must refuse an invalid
 * folder, accept the valid one and store it. Tests that write the SDK path preference rely on
 * clearSdkPath to remove it and flush after each test. runUntil dispatches events of the current
 * Display while waiting for the page's validation.
 */
package com.solroro.titanium.tizen.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.mobile.IMobilePlatform;
import com.solroro.titanium.tizen.core.ITizenPreferenceConstants;
import com.solroro.titanium.tizen.core.TizenCorePlugin;
import com.solroro.titanium.tizen.core.TizenSDKLocator;
import com.solroro.titanium.ui.TitaniumUIPlugin;

/**
 * As far as it runs without the preference page: the Tizen platform and its UI are registered, the SDK
 * locator accepts the stand-in SDK (tools/sdb) and refuses a folder without Tizen platforms, and the stored SDK
 * folder reaches the locator, which asks sdb for the attached device.
 */
class TizenPlatformTest
{
	/**
	 * Read once, when the class loads, from the system property that names the SDK folder.
	 */
	private static final IPath STANDIN_SDK = Path.fromOSString(System.getProperty("titanium.tizenSDK")); //$NON-NLS-1$

	@AfterEach
	void clearSdkPath() throws Exception
	{
		// Removing and flushing the key after each test keeps a folder stored by one test from
		// reaching the locator in the next.
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(TizenCorePlugin.PLUGIN_ID);
		prefs.remove(ITizenPreferenceConstants.PREFERENCES_TIZEN_SDK_PATH);
		prefs.flush();
	}

	/**
	 * Asks the SDK manager for a locator of the requested class bound to the given folder; the
	 * cast relies on it returning an instance of that class.
	 */
	private static TizenSDKLocator locator(IPath sdk)
	{
		return (TizenSDKLocator) TitaniumCorePlugin.getDefault().getSDKManager().getSDKLocator(TizenSDKLocator.class,
				sdk);
	}

	@Test
	void platformAndPlatformUIRegistered()
	{
		IMobilePlatform platform = TitaniumCorePlugin.getDefault().getMobilePlatformRegistry().getPlatformById("tizen"); //$NON-NLS-1$
		assertNotNull(platform);
		assertEquals("tizen", platform.getType()); //$NON-NLS-1$
		// The UI contributor registered under the same id must point at the Tizen preference page
		// id.
		assertEquals(ITizenUIConstants.PREFERENCE_PAGE_ID, TitaniumUIPlugin.getDefault().getMobilePlatformUIManager()
				.getContributorById("tizen").getPreferencePageID()); //$NON-NLS-1$
	}

	@Test
	void standInSdkIsAccepted()
	{
		TizenSDKLocator locator = locator(STANDIN_SDK);
		// The status message is passed as the failure text, so a refused folder reports why.
		assertTrue(locator.getInitializationStatus().isOK(), locator.getInitializationStatus().getMessage());
		SDKEntity sdk = locator.getLatestVersion();
		// The latest version found in the folder named by the property must be 2.2.
		assertEquals("2.2", sdk.getVersion()); //$NON-NLS-1$
	}

	@Test
	void folderWithoutTizenPlatformsIsRefused() throws Exception
	{
		// A new, empty temporary folder has no Tizen platforms, so the status is ERROR, its
		// message names the folder's OS path, and nothing is available.
		IPath folder = Path.fromOSString(Files.createTempDirectory("notizen").toString()); //$NON-NLS-1$
		IStatus status = locator(folder).getInitializationStatus();
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals(folder.toOSString() + " is not a Tizen SDK folder.", status.getMessage()); //$NON-NLS-1$
		assertTrue(locator(folder).getAvailable().isEmpty());
	}

	@Test
	void storedSdkFolderReachesSdb() throws Exception
	{
		assertNotNull(TizenCorePlugin.getDefault()); // started: the SDK folder preference is watched
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(TizenCorePlugin.PLUGIN_ID);
		// The path is put and flushed, then read through the shared getInstance locator rather
		// than one built by locator(), which shows that the stored preference itself reaches it.
		prefs.put(ITizenPreferenceConstants.PREFERENCES_TIZEN_SDK_PATH, STANDIN_SDK.toOSString());
		prefs.flush();
		TizenSDKLocator locator = TizenSDKLocator.getInstance();
		assertEquals(STANDIN_SDK, locator.getSDKPath());
		// The id is what sdb from that SDK folder reports for the attached device.
		assertEquals("emulator-26101", locator.getTizenDeviceId(new NullProgressMonitor())); //$NON-NLS-1$
	}

	@Test
	void thePageStoresAValidSDKFolderAndRefusesAnInvalidOne() throws Exception
	{
		PreferenceManager manager = new PreferenceManager();
		// A manager holding only the Tizen page node makes the dialog open with that page
		// selected.
		manager.addToRoot(PlatformUI.getWorkbench().getPreferenceManager().find(ITizenUIConstants.PREFERENCE_PAGE_ID));
		PreferenceDialog dialog = new PreferenceDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell(), manager);
		// Not blocking, so open returns and the test can drive the page itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		PreferencePage page = (PreferencePage) dialog.getSelectedPage();
		// The first Text found depth-first is taken as the SDK folder field.
		Text sdkFolder = firstText((Composite) page.getControl());
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(TizenCorePlugin.PLUGIN_ID);

		enter(sdkFolder, Files.createTempDirectory("notizen").toString()); //$NON-NLS-1$
		// The invalid folder comes first, so the later check proves the page turns valid rather
		// than starting valid; runUntil lets any queued validation run.
		assertTrue(runUntil(() -> !page.isValid()));
		enter(sdkFolder, STANDIN_SDK.toOSString());
		assertTrue(runUntil(page::isValid), page.getErrorMessage());
		// performOk stores the folder, which is read back from the instance preferences once the
		// dialog is closed.
		assertTrue(page.performOk());
		dialog.close();
		assertEquals(STANDIN_SDK.toOSString(), prefs.get(ITizenPreferenceConstants.PREFERENCES_TIZEN_SDK_PATH, null));
	}

	/** Types the text into the field as a user would: the field checks it on each key. */
	private static void enter(Text field, String text)
	{
		// setText alone fires no key or focus events, so both are sent by hand with empty Event
		// objects to reach listeners on either event.
		field.setText(text);
		field.notifyListeners(SWT.KeyUp, new Event());
		field.notifyListeners(SWT.FocusOut, new Event());
	}

	private static Text firstText(Composite parent)
	{
		// Searches depth-first and returns the first Text at any depth, or null when the tree has
		// none.
		for (Control child : parent.getChildren())
		{
			Text text = child instanceof Text ? (Text) child
					: child instanceof Composite ? firstText((Composite) child) : null;
			if (text != null)
			{
				return text;
			}
		}
		return null;
	}

	/** Runs the UI until the condition holds or 5 s pass; returns the condition. */
	private static boolean runUntil(BooleanSupplier condition) throws InterruptedException
	{
		// Waits up to 5000 ms; when no event was pending it sleeps 20 ms rather than spinning.
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
		{
			if (!Display.getCurrent().readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		// Evaluated once more, so a condition that became true on the last pass still counts.
		return condition.getAsBoolean();
	}
}
