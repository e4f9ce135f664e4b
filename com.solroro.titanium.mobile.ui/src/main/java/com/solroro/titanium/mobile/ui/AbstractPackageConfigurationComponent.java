/*
 * Shows one output-folder field for a platform's packaging settings and keeps it in step with a
 * PlatformPackageConfiguration and the project preferences. applySavedValues shows the
 * configuration's folder, falling back to the folder kept for the project. saveSettings writes the
 * field back into both. Each edit of the text calls validate, which reports an empty folder as an
 * error under the distribute_path key of the status collector.
 */
package com.solroro.titanium.mobile.ui;

import com.solroro.titanium.mobile.PlatformPackageConfiguration;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StatusCollector;
import com.aptana.core.util.StringUtil;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Base of a platform's packaging settings: the folder the package is written to, kept per project in the
 * project preferences under the node the platform names ("distribute_path").
 */
public abstract class AbstractPackageConfigurationComponent extends
		AbstractPlatformConfigurationComponent<PlatformPackageConfiguration>
{
	private static final String DISTRIBUTE_PATH = "distribute_path"; //$NON-NLS-1$

	protected PlatformPackageConfiguration configuration;
	protected String packageNode;
	private Text location;

	public AbstractPackageConfigurationComponent()
	{
		// setPackageNode runs inside this constructor, before the subclass's own field
		// initializers, so it can rely only on constants.
		statusCollector = new StatusCollector();
		setPackageNode();
	}

	/** Sets {@link #packageNode}, the project preference node of the platform. */
	protected abstract void setPackageNode();

	/** A two-column composite with the output folder; subclasses add their rows to it. */
	public Composite createContents(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		new Label(composite, SWT.NONE).setText(StringUtil.makeFormLabel(Messages.AbstractPackageConfigurationComponent_outputLocation));
		Composite row = new Composite(composite, SWT.NONE);
		row.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		row.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		location = new Text(row, SWT.BORDER | SWT.SINGLE);
		location.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(250, SWT.DEFAULT).create());
		// Every edit validates again, so listeners see the error as soon as the field becomes
		// empty.
		location.addModifyListener(e -> validate());
		Button browse = new Button(row, SWT.PUSH);
		browse.setText(Messages.AbstractPackageConfigurationComponent_browse);
		browse.addListener(SWT.Selection, e -> {
			DirectoryDialog dialog = new DirectoryDialog(browse.getShell());
			// The dialog opens at the typed folder; a cancelled dialog returns null and leaves the
			// text as it was.
			dialog.setFilterPath(location.getText());
			String folder = dialog.open();
			if (folder != null)
			{
				location.setText(folder);
			}
		});
		return composite;
	}

	/** Shows the configuration's folder, or the one last used for the project. */
	public void applySavedValues()
	{
		String saved = configuration.getDistributionLocation();
		Preferences prefs = getProjectPreferences();
		// A non-empty configuration value wins. For example, an empty configuration value and a
		// kept preference of /out show /out, while a configuration value of /a shows /a.
		if (StringUtil.isEmpty(saved) && prefs != null)
		{
			saved = prefs.get(DISTRIBUTE_PATH, StringUtil.EMPTY);
		}
		location.setText(saved == null ? StringUtil.EMPTY : saved);
	}

	public void refreshContents()
	{
		// Skipped until createContents has made the text and a configuration is set, because
		// applySavedValues uses both.
		if (location != null && configuration != null)
		{
			applySavedValues();
		}
	}

	/** Reports an empty output folder. */
	public void validate()
	{
		IStatus status = StringUtil.isEmpty(getDistributionLocation()) ? new Status(IStatus.ERROR,
				MobileUIPlugin.PLUGIN_ID, Messages.AbstractPackageConfigurationComponent_invalidLocation)
				: Status.OK_STATUS;
		statusCollector.setStatus(status, DISTRIBUTE_PATH);
	}

	/** Puts the folder into the configuration and keeps it for the project. */
	public void saveSettings()
	{
		String folder = getDistributionLocation();
		configuration.setDistributionLocation(folder);
		Preferences prefs = getProjectPreferences();
		if (prefs != null)
		{
			prefs.put(DISTRIBUTE_PATH, folder);
			try
			{
				// A failed flush is only logged; the configuration still holds the new folder.
				prefs.flush();
			}
			catch (BackingStoreException e)
			{
				IdeLog.logError(MobileUIPlugin.getDefault(), e);
			}
		}
	}

	public String getDistributionLocation()
	{
		// Returns the trimmed text while the widget lives, so a value of only spaces fails
		// validate. After the widget is disposed, the configuration's stored folder is returned.
		return (location != null && !location.isDisposed()) ? location.getText().trim() : configuration
				.getDistributionLocation();
	}

	public void setConfiguration(PlatformPackageConfiguration configuration)
	{
		this.configuration = configuration;
	}

	public PlatformPackageConfiguration getConfiguration()
	{
		return configuration;
	}

	private Preferences getProjectPreferences()
	{
		// Null when the configuration has no project, which makes applySavedValues and
		// saveSettings skip the preference. Otherwise it is the child named packageNode of the
		// project-scope node com.solroro.titanium.mobile.
		return (configuration.getProject() == null) ? null : new ProjectScope(configuration.getProject()).getNode(
				"com.solroro.titanium.mobile").node(packageNode); //$NON-NLS-1$
	}
}
