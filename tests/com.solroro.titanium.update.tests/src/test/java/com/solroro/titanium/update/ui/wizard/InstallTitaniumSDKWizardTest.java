package com.solroro.titanium.update.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.update.UpdatesStandIn;

/**
 * Help > Install Titanium SDK... installs an SDK from a URL or a file; a URL the server answers 404 ends in the
 * install's error.
 */
class InstallTitaniumSDKWizardTest
{
	private final List<IStatus> results = new ArrayList<IStatus>();
	private final JobChangeAdapter installs = new JobChangeAdapter()
	{
		@Override
		public void done(IJobChangeEvent event)
		{
			if (Messages.InstallTitaniumSDKWizard_install_sdk_title.equals(event.getJob().getName()))
			{
				results.add(event.getResult());
			}
		}
	};
	private String standIn;
	private WizardDialog dialog;

	@BeforeEach
	void setUp() throws Exception
	{
		standIn = UpdatesStandIn.start();
		UpdatesStandIn.sdkHome();
		Job.getJobManager().addJobChangeListener(installs);
	}

	@AfterEach
	void tearDown()
	{
		Job.getJobManager().removeJobChangeListener(installs);
	}

	/** Opens the wizard as its Help menu command does and enters the URL or file; whether Finish is enabled. */
	private boolean enter(String location)
	{
		InstallTitaniumSDKWizard wizard = new InstallTitaniumSDKWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		UpdatesStandIn.find(dialog.getShell(), Text.class).get(0).setText(location);
		return wizard.canFinish();
	}

	/**
	 * Enters the location, presses Finish and waits for the install and, when it succeeds, its message (the tests'
	 * workbench shows no error dialogs); its result.
	 */
	private IStatus install(String location) throws Exception
	{
		assertTrue(enter(location));
		UpdatesStandIn.press(dialog.getShell(), "Finish"); //$NON-NLS-1$
		final List<String> dialogs = new ArrayList<String>();
		UpdatesStandIn.waitFor(() -> !results.isEmpty() && (!results.get(0).isOK() || !dialogs.isEmpty()), shell -> {
			dialogs.add(shell.getText());
			shell.close();
		});
		return results.remove(0);
	}

	@Test
	void anSDKFromAURLAndOneFromAFileAreInstalledAndFound() throws Exception
	{
		assertTrue(install(standIn + "/sdk/mobilesdk-3.4.0.GA-linux.zip").isOK()); //$NON-NLS-1$
		assertNotNull(TitaniumMobileSDKLocator.getInstance().findVersion("3.4.0.GA")); //$NON-NLS-1$

		File zip = Files.createTempFile("mobilesdk", ".zip").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		try (InputStream in = new URL(standIn + "/sdk/mobilesdk-3.5.0.GA-linux.zip").openStream()) //$NON-NLS-1$
		{
			Files.copy(in, zip.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		assertTrue(install(zip.getPath()).isOK());
		assertNotNull(TitaniumMobileSDKLocator.getInstance().findVersion("3.5.0.GA")); //$NON-NLS-1$
	}

	@Test
	void aMissingFileCantBeFinishedAndAURLAnswered404EndsInAnError() throws Exception
	{
		assertFalse(enter("/no/such/sdk.zip")); //$NON-NLS-1$
		assertEquals(Messages.InstallTitaniumSDKPage_invalid_url, dialog.getErrorMessage());
		dialog.close();

		IStatus result = install(standIn + "/sdk/nothing.zip"); //$NON-NLS-1$
		assertEquals(IStatus.ERROR, result.getSeverity());
		assertTrue(result.getMessage().contains("404"), result.getMessage()); //$NON-NLS-1$
	}
}
