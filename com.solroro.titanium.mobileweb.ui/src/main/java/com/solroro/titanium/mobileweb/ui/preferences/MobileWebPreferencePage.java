/*
 * Preference page for Mobile Web launch settings. A two-column group pairs a browser label with a
 * browser setting composite and a preview server label with a preview setting composite. After the
 * widgets are built, a background job loads the preview server setting and then schedules a UI job
 * that fills the widgets from stored preferences. The browser composite stays disabled until that
 * UI job runs. performOk writes the widget values back to the preferences, and performDefaults
 * resets only the widgets.
 */
package com.solroro.titanium.mobileweb.ui.preferences;

import com.solroro.titanium.mobile.ui.launching.BrowserSettingComposite;
import com.solroro.titanium.mobile.ui.preferences.BasePlatformFieldEditorPreferencePage;
import com.solroro.titanium.mobileweb.core.preferences.MobilePreferenceUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.StatusCollector;
import com.aptana.core.util.StringUtil;
import com.aptana.preview.ui.properties.PreviewSettingComposite;
import com.aptana.ui.preferences.AptanaPreferencePage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.progress.UIJob;

public class MobileWebPreferencePage extends BasePlatformFieldEditorPreferencePage
{

	private Label defaultMobileWebBrowserLabel;
	private Label defaultMobileWebPreviewLabel;
	private BrowserSettingComposite defaultMobileWebBrowserComposite;
	private PreviewSettingComposite defaultMobileWebPreviewComposite;

	@Override
	protected List<Control> getLabels()
	{
		List<Control> labels = new ArrayList<Control>();
		labels.add(defaultMobileWebBrowserLabel);
		labels.add(defaultMobileWebPreviewLabel);
		return labels;
	}

	@Override
	protected List<Control> getActionControls()
	{
		List<Control> actionControls = new ArrayList<Control>();
		actionControls.add(defaultMobileWebBrowserComposite.getManageLink());
		actionControls.add(defaultMobileWebPreviewComposite.getEditButton());
		actionControls.add(defaultMobileWebPreviewComposite.getNewButton());
		return actionControls;
	}

	@Override
	protected void adjustGridLayout()
	{
	}

	@Override
	protected void createMobileOptions()
	{
		// Mobile Web Group
		createMobileWebGroup();
	}

	@Override
	protected void createErrorIndicator(StatusCollector statusCollector)
	{
		// do nothing
	}

	@Override
	protected String getSDKErrorMessage()
	{
		return null;
	}

	/**
	 * Create Mobile Web group specified options.
	 */
	private Composite createMobileWebGroup()
	{
		// Each row puts its label in the left column and its composite in the right; the
		// composites grab the spare horizontal width.
		Composite group = AptanaPreferencePage.createGroup(getFieldEditorParent(),
				Messages.TitaniumPreferencePage_mobile_web_label);

		group.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		defaultMobileWebBrowserLabel = new Label(group, SWT.NONE);
		defaultMobileWebBrowserLabel.setText(StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_web_browser_label));
		defaultMobileWebBrowserLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());

		defaultMobileWebBrowserComposite = new BrowserSettingComposite(group);
		defaultMobileWebBrowserComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		defaultMobileWebPreviewLabel = new Label(group, SWT.NONE);
		defaultMobileWebPreviewLabel
				.setText(StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_preview_server_label));
		defaultMobileWebPreviewLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
		defaultMobileWebPreviewComposite = new PreviewSettingComposite(group);
		defaultMobileWebPreviewComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Called after all widgets exist, because the job captures the browser composite's enable
		// state and later writes into both composites.
		updateMobileWebGroupJob();
		return group;
	}

	private void updateMobileWebGroupJob()
	{
		// Saves the browser composite's current enable state and disables it until the stored
		// values are applied. The finally block restores that state even if a preference read
		// throws.
		final ControlEnableState webBrowserCompositeState = ControlEnableState
				.disable(defaultMobileWebBrowserComposite);
		// Code to run after we've loaded the servers.
		final UIJob loadingJob = new UIJob("Updating server components...") //$NON-NLS-1$
		{
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				// The page may have closed while the background job ran; in that case there is
				// nothing to update, so the job returns without touching the widgets.
				if (defaultMobileWebBrowserComposite.isDisposed())
				{
					return Status.OK_STATUS;
				}
				try
				{
					defaultMobileWebBrowserComposite
							.setGlobalBrowserSelected(MobilePreferenceUtil.getMobileWebBrowserUseGlobal());
					defaultMobileWebBrowserComposite.setSelectedBrowser(MobilePreferenceUtil.getMobileWebBrowserName());
					defaultMobileWebPreviewComposite.setSelectedServer(MobilePreferenceUtil.getMobileWebPreviewServer());
				}
				finally
				{
					webBrowserCompositeState.restore();
				}
				return Status.OK_STATUS;
			}
		};
		EclipseUtil.setSystemForJob(loadingJob);
		// Job to load our servers in the background.
		Job job = new Job("Loading mobile web servers...") //$NON-NLS-1$
		{
			// The UI job is scheduled only after the server read finishes, so the widget updates
			// always follow the load and run on the UI thread.
			protected IStatus run(IProgressMonitor monitor)
			{
				// Load the preview server
				MobilePreferenceUtil.getMobileWebPreviewServer();
				// schedule the UI job to update the widgets once we've loaded server stuff
				loadingJob.schedule();
				return Status.OK_STATUS;
			}
		};
		EclipseUtil.setSystemForJob(job);
		// run our loading job out of the UI thread
		job.schedule();
	}

	/**
	 * Stores the global-browser flag, the browser name and the preview server in that order, then
	 * returns the base page's result.
	 */
	@Override
	public boolean performOk()
	{
		// global browser setting
		MobilePreferenceUtil.setMobileWebBrowserUseGlobal(defaultMobileWebBrowserComposite.isGlobalBrowserSelected());

		// browser name
		MobilePreferenceUtil.setMobileWebBrowserName(defaultMobileWebBrowserComposite.getSelectedBrowser());

		// mobile web preview server
		MobilePreferenceUtil.setMobileWebPreviewServer(defaultMobileWebPreviewComposite.getSelectedServer());

		return super.performOk();
	}

	@Override
	protected void performDefaults()
	{
		// Base defaults are applied first. The browser composite then selects the global browser
		// and the preview server selection is cleared with null; nothing is stored until
		// performOk.
		super.performDefaults();

		// Need to reset mobile web browser option
		defaultMobileWebBrowserComposite.setGlobalBrowserSelected(true);
		defaultMobileWebPreviewComposite.setSelectedServer(null);
	}

}
