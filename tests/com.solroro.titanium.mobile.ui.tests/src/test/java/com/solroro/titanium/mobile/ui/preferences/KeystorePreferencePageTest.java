/*
 * Drives the create-keystore dialog by hand and checks its results from outside it. It types a
 * full set of values into the dialog, checks the password-match error, presses OK and lists the
 * new file with keytool. The first test then finds and removes the file on the keystore preference
 * page. The second test feeds an organization name containing a comma. It watches for the
 * generation-error shell while OK runs, then loads the certificate to check the escaped subject
 * and a one-year validity.
 */
package com.solroro.titanium.mobile.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.ui.android.wizard.CreateKeystoreDialog;

/** A keystore made in the create-keystore dialog is a real keystore, listed on the keystores page. */
class KeystorePreferencePageTest
{
	/** Opens the dialog and fills its editable fields for a keystore of this organization, valid one year. */
	private static List<Text> fill(CreateKeystoreDialog create, File keystore, String organization)
	{
		// A non-blocking open returns at once, so the test can fill fields and press buttons on
		// the live dialog.
		create.setBlockOnOpen(false);
		create.open();
		// the editable fields (the title area's message is a read-only text)
		List<Text> fields = PreferencePageTests.find(create.getShell(), Text.class).stream()
				.filter(t -> (t.getStyle() & SWT.READ_ONLY) == 0).collect(java.util.stream.Collectors.toList());
		// the fields in form order: location, alias, password, confirm, validity, CN, O, OU, L, ST, C
		String[] values = { keystore.getAbsolutePath(), "release", "secret1", "secret1", "1", "Jo Dev", organization, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"Mobile", "Springfield", "Oregon", "US" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The values are matched to fields by position, so a form with more or fewer editable
		// fields fails here rather than putting values in the wrong places.
		assertEquals(values.length, fields.size());
		for (int i = 0; i < values.length; i++)
		{
			fields.get(i).setText(values[i]);
		}
		// The fields are returned so a caller can retype one of them; index 3 is the
		// confirm-password field.
		return fields;
	}

	@Test
	void theDialogMakesAKeystoreThatKeytoolListsAndThePageShowsAndRemoves() throws Exception
	{
		// A fresh temporary directory makes sure no keystore file exists at this path before the
		// dialog creates it.
		File keystore = new File(Files.createTempDirectory("keystore").toFile(), "release.keystore"); //$NON-NLS-1$ //$NON-NLS-2$
		CreateKeystoreDialog create = new CreateKeystoreDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		List<Text> fields = fill(create, keystore, "Example"); //$NON-NLS-1$
		// A confirm value unlike the password sets the match error at once, as the text changes.
		fields.get(3).setText("other"); //$NON-NLS-1$
		assertEquals(com.solroro.titanium.mobile.ui.android.wizard.Messages.CreateKeystoreDialog_Password_Match_Error, create.getErrorMessage());
		fields.get(3).setText("secret1"); //$NON-NLS-1$
		assertEquals(null, create.getErrorMessage());
		// The OK button is found by its button id in getData(), not by its label.
		PreferencePageTests.press(PreferencePageTests.button(create.getShell(), IDialogConstants.OK_ID));

		assertEquals(keystore.getAbsolutePath(), create.getKeystoreFile());
		assertTrue(keystore.isFile());
		Process list = new ProcessBuilder("keytool", "-list", "-keystore", keystore.getAbsolutePath(), "-storepass", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"secret1").redirectErrorStream(true).start(); //$NON-NLS-1$
		String output = new String(list.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The keytool output is the failure message, so a wrong password or a broken file shows
		// why the listing failed.
		assertEquals(0, list.waitFor(), output);
		assertTrue(output.contains("release"), output); //$NON-NLS-1$

		PreferenceDialog dialog = PreferencePageTests.open("com.solroro.titanium.keystore.preference.page"); //$NON-NLS-1$
		Composite page = (Composite) ((PreferencePage) dialog.getSelectedPage()).getControl();
		Table table = PreferencePageTests.find(page, Table.class).get(0);
		// indexOf gives -1 when no row's text equals the keystore's absolute path, which the next
		// assertion rejects.
		int row = List.of(table.getItems()).stream().map(i -> i.getText()).collect(java.util.stream.Collectors.toList()).indexOf(keystore.getAbsolutePath());
		assertTrue(row >= 0);
		table.setSelection(row);
		// setSelection fires no event, so the page only learns the selected row once this event is
		// sent.
		table.notifyListeners(SWT.Selection, new Event());
		PreferencePageTests.press(PreferencePageTests.button(page, Messages.KeystorePreferencePage_RemoveLabel));
		assertFalse(MobilePlugin.getDefault().getKeystoreManager().getKeystores().contains(
				Path.fromOSString(keystore.getAbsolutePath())));
		// Removing a keystore leaves the preference dialog open, so it is still there to close.
		assertNotNull(dialog.getShell());
		dialog.close();
	}

	@Test
	void aNameWithACommaIsKeptWholeAndTheValidityIsInYears() throws Exception
	{
		File keystore = new File(Files.createTempDirectory("keystore").toFile(), "comma.keystore"); //$NON-NLS-1$ //$NON-NLS-2$
		CreateKeystoreDialog create = new CreateKeystoreDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		fill(create, keystore, "Example, Inc"); //$NON-NLS-1$
		// a refused name would open keytool's error in a dialog of its own, which is noted and closed
		List<String> errors = new ArrayList<String>();
		// The runnable reschedules itself every 100 ms. While OK runs, it records and closes any
		// shell titled with the generation-error title, so a modal error cannot stall the test.
		Runnable closer = new Runnable()
		{
			public void run()
			{
				for (Shell shell : Display.getCurrent().getShells())
				{
					if (com.solroro.titanium.mobile.ui.android.wizard.Messages.CreateKeystoreDialog_Keystore_Gen_Error_Title.equals(shell.getText()))
					{
						errors.add(shell.getText());
						shell.close();
					}
				}
				Display.getCurrent().timerExec(100, this);
			}
		};
		// The timer is started before OK is pressed because an error dialog would run its own
		// event loop inside the press, and only timers already queued would run there.
		Display.getCurrent().timerExec(100, closer);
		PreferencePageTests.press(PreferencePageTests.button(create.getShell(), IDialogConstants.OK_ID));
		// A negative delay cancels the pending run of the closer.
		Display.getCurrent().timerExec(-1, closer);
		assertEquals(List.of(), errors);

		X509Certificate certificate = (X509Certificate) KeyStore.getInstance(keystore, "secret1".toCharArray()) //$NON-NLS-1$
				.getCertificate("release"); //$NON-NLS-1$
		// getName() gives the RFC 2253 form, which escapes the comma. "Example, Inc" must
		// therefore appear as O=Example\, Inc followed by the separating comma, showing the value
		// was not split at its comma.
		assertTrue(certificate.getSubjectX500Principal().getName().contains("O=Example\\, Inc,"), //$NON-NLS-1$
				certificate.getSubjectX500Principal().getName());
		// The validity typed was "1", so one year is expected: notAfter minus notBefore, truncated
		// to whole days, must be 365.
		assertEquals(365, TimeUnit.MILLISECONDS.toDays(certificate.getNotAfter().getTime() - certificate.getNotBefore().getTime()));
	}
}
