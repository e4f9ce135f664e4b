package com.solroro.titanium.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.aptana.core.util.StatusCollector;

/**
 * As far as it is built: the Titanium SDK home field of the Titanium page stores a folder with SDKs where the
 * SDK locator reads it; a folder without SDKs is reported and not stored.
 */
class TitaniumSDKFieldEditorTest
{
	private PreferenceDialog dialog;
	private TitaniumSDKDirectoryFieldEditor editor;
	private FieldEditorPreferencePage page;
	private final StatusCollector statusCollector = new StatusCollector();

	@BeforeAll
	static void sdkHome() throws Exception
	{
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getenv("TITANIUM_SDK_HOME")).inheritIO().start().waitFor()); //$NON-NLS-1$
	}

	@AfterEach
	void close()
	{
		if (dialog != null && dialog.getShell() != null)
		{
			dialog.close();
		}
		InstanceScope.INSTANCE.getNode("com.solroro.titanium.core").remove("TITANIUM_SDK_PATH"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** A page like the Titanium page's general group: its store is the mobile node, the field its own. */
	private void open()
	{
		page = new FieldEditorPreferencePage(FieldEditorPreferencePage.GRID)
		{
			@Override
			protected void createFieldEditors()
			{
				editor = new TitaniumSDKDirectoryFieldEditor("TITANIUM_SDK_PATH", "Titanium SDK home:", //$NON-NLS-1$ //$NON-NLS-2$
						getFieldEditorParent());
				editor.setStatusCollection(statusCollector);
				addField(editor);
			}
		};
		page.setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.solroro.titanium.mobile")); //$NON-NLS-1$
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode("titanium", page)); //$NON-NLS-1$
		dialog = new PreferenceDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), manager);
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	/** Types the folder into the field, as the user does: the field checks it on each key. */
	private void type(String folder)
	{
		Text text = firstText((Composite) page.getControl());
		text.setText(folder);
		text.notifyListeners(SWT.KeyUp, new Event());
	}

	private static Text firstText(Composite parent)
	{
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

	@Test
	void aFolderWithSDKsIsStoredInTheCoreNode() throws Exception
	{
		// the update check at start restores an empty SDK home: it ends before the test empties it
		org.eclipse.core.runtime.jobs.Job.getJobManager().join("earlyStartup", null); //$NON-NLS-1$
		for (org.eclipse.core.runtime.jobs.Job job : org.eclipse.core.runtime.jobs.Job.getJobManager().find(null))
		{
			if (job.getName().equals("Checking for Titanium updates")) //$NON-NLS-1$
			{
				job.join();
			}
		}
		IEclipsePreferences core = InstanceScope.INSTANCE.getNode("com.solroro.titanium.core"); //$NON-NLS-1$
		core.remove("TITANIUM_SDK_PATH"); //$NON-NLS-1$
		String sdkHome = System.getenv("TITANIUM_SDK_HOME"); //$NON-NLS-1$
		open();

		type(Files.createTempDirectory("nosdk").toString()); //$NON-NLS-1$
		assertFalse(editor.isValid());
		assertEquals(1, statusCollector.getStatuses(IStatus.ERROR).length);
		assertTrue(statusCollector.getStatuses(IStatus.ERROR)[0].getMessage()
				.endsWith(Messages.TitaniumPreferencePage_mobile_sdk_not_found_label));
		assertFalse(page.isValid());

		type(sdkHome);
		assertTrue(editor.isValid());
		assertEquals(0, statusCollector.getStatuses(IStatus.ERROR).length);
		assertNull(core.get("TITANIUM_SDK_PATH", null)); //$NON-NLS-1$
		assertTrue(page.performOk());
		assertEquals(sdkHome, core.get("TITANIUM_SDK_PATH", null)); //$NON-NLS-1$
	}
}
