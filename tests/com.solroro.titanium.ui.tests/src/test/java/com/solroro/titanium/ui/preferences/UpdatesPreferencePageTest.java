/*
 * Opens the preference dialog on the updates page without blocking, moves the choice from Stable
 * to Beta with synthetic selection events, and presses OK. It then reads the stored "releaseType"
 * value from the instance scope and asks the p2 metadata repository manager what it knows. It
 * expects exactly one listed repository on the preview host, with a path ending in /beta. The
 * matching /stable repository must be known but disabled, and the beta repository's nickname must
 * end in -beta.
 */
package com.solroro.titanium.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

/**
 * The updates page stores the chosen update stream and enables only that stream's repository.
 */
class UpdatesPreferencePageTest
{
	/**
	 * Depth-first search for the first Button whose text equals text or, when text is null, whose
	 * data equals data; returns null if none matches. When text is null, data must be non-null, or
	 * the first Button reached throws.
	 */
	private static Button find(Composite parent, String text, Object data)
	{
		for (Control child : parent.getChildren())
		{
			if (child instanceof Button
					&& (text != null ? text.equals(((Button) child).getText()) : data.equals(child.getData())))
			{
				return (Button) child;
			}
			// Descends into a composite before trying its later siblings, so a match nested in an
			// earlier child wins.
			Button button = child instanceof Composite ? find((Composite) child, text, data) : null;
			if (button != null)
			{
				return button;
			}
		}
		return null;
	}

	/**
	 * notifyListeners only calls the listeners and leaves the widget untouched, so the selection
	 * is set first for any listener that reads it.
	 */
	private static void click(Button button)
	{
		button.setSelection(true);
		button.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void theChosenStreamIsStoredAndOnlyItsRepositoryIsEnabled()
	{
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"com.solroro.titanium.ui.preferences.updates", null, null); //$NON-NLS-1$
		// Without this, open would block in its own event loop and the test could not drive the
		// widgets on the UI thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertTrue(dialog.getSelectedPage() instanceof TitaniumUpdatesPreferencePage);
		Button stable = find(dialog.getShell(), Messages.TitaniumUpdatesPreferencePage_Stable, null);
		assertTrue(stable.getSelection(), "STABLE is the default"); //$NON-NLS-1$

		// setSelection on a radio does not clear its siblings, so without this both Stable and
		// Beta would read as selected.
		stable.setSelection(false);
		click(find(dialog.getShell(), Messages.TitaniumUpdatesPreferencePage_Beta, null));
		// JFace dialogs keep each button's id as its data, so OK is found by
		// IDialogConstants.OK_ID rather than by its localised text.
		click(find(dialog.getShell(), null, IDialogConstants.OK_ID));

		assertEquals("BETA", InstanceScope.INSTANCE.getNode("com.solroro.titanium.ui").get("releaseType", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IMetadataRepositoryManager manager = (IMetadataRepositoryManager) ProvisioningUI.getDefaultUI().getSession()
				.getProvisioningAgent().getService(IMetadataRepositoryManager.SERVICE_NAME);
		// the enabled repositories on the preview host are the chosen stream's alone
		URI beta = null;
		for (URI uri : manager.getKnownRepositories(IMetadataRepositoryManager.REPOSITORIES_ALL))
		{
			if ("preview.example".equals(uri.getHost())) //$NON-NLS-1$
			{
				// Fails if a second repository on the preview host shows up, so the chosen stream
				// must be the only one listed there.
				assertNull(beta);
				beta = uri;
			}
		}
		assertNotNull(beta);
		assertTrue(beta.getPath().endsWith("/beta"), beta.toString()); //$NON-NLS-1$
		// the other streams of the product were added, disabled
		URI stableRepo = URI.create(beta.toString().replaceFirst("/beta$", "/stable")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(manager.contains(stableRepo));
		assertFalse(manager.isEnabled(stableRepo));
		assertTrue(manager.getRepositoryProperty(beta, "p2.nickname").endsWith("-beta")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
