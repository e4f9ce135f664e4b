/*
 * Gives the updater a fresh SDK home holding 3.1.3.GA and 3.2.0.GA, starts the server it checks,
 * and runs the check-for-updates command. While the event loop waits, each dialog that shows is
 * handled in turn. For the update wizard, the table's rows are recorded and Install is pressed;
 * any other dialog has its labels collected and is closed. The offered rows, the install message,
 * the locator's lookup and the unzipped version.txt are then checked.
 */
package com.solroro.titanium.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.update.ui.TitaniumUpdateWizardDialog;

/**
 * Help > Check for Titanium Updates offers the stand-in's newer SDK, and Install unzips it into the SDK home.
 */
class TitaniumSDKUpdaterTest
{
	@Test
	void theUpdateCheckOffersTheNewerSDKAndInstallPutsItInTheSDKHome() throws Exception
	{
		final File home = UpdatesStandIn.sdkHome();
		UpdatesStandIn.start();
		final List<String> offered = new ArrayList<String>();
		final List<String> messages = new ArrayList<String>();
		PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("com.solroro.titanium.update.checkForUpdates", null); //$NON-NLS-1$
		// Waiting stops as soon as any non-wizard dialog has given up its labels.
		UpdatesStandIn.waitFor(() -> !messages.isEmpty(), shell -> {
			if (shell.getData() instanceof TitaniumUpdateWizardDialog)
			{
				for (TableItem item : UpdatesStandIn.find(shell, Table.class).get(0).getItems())
				{
					// Joins the first two columns, so "Titanium SDK" and "3.3.0.GA" become
					// "Titanium SDK 3.3.0.GA".
					offered.add(item.getText(0) + ' ' + item.getText(1));
				}
				UpdatesStandIn.press(shell, "Install"); //$NON-NLS-1$
			}
			else
			{
				UpdatesStandIn.find(shell, Label.class).forEach(label -> messages.add(label.getText()));
				shell.close();
			}
		});
		// The collected dialog texts are the failure message, so a wrong list shows what was said.
		assertEquals(List.of("Titanium SDK 3.3.0.GA", "Example Maps 1.2.0"), offered, messages.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(true, String.join("\n", messages).contains("Titanium SDK 3.3.0.GA installed"), messages.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertNotNull(TitaniumMobileSDKLocator.getInstance().findVersion("3.3.0.GA")); //$NON-NLS-1$
		assertEquals(true, new File(home, "mobilesdk/linux/3.3.0.GA/version.txt").isFile()); //$NON-NLS-1$
	}
}
