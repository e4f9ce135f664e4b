package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.mobile.iphone.IOSConfiguration;
import com.solroro.titanium.mobile.ui.AbstractPlatformConfigurationComponent;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.aptana.core.CoreStrings;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StatusCollector;
import com.aptana.ui.util.UIUtils;

import java.net.URL;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * Base SWT component for iOS packaging pages. createContents builds a two-column container: an
 * instruction link, a separator, a three-column area filled by the subclass, contributed controls,
 * another separator and a refresh button. Contributed values move through the configuration's
 * attribute map: the map is read, contributors initialize, restore or apply values in it, and the
 * map is written back with applyAttributes. The constructor loads contributors for the given
 * configuration type id, and saveSettings applies their values.
 */
public abstract class AbstractiPhonePackagingComponent extends AbstractPlatformConfigurationComponent {
	protected Link descriptionLabel;
	protected Button refreshButton;
	protected IOSConfiguration iosConfiguration;
	protected final String statusKey = "KEY"; //$NON-NLS-1$
	
	public AbstractiPhonePackagingComponent(IOSConfiguration iosConfiguration, String configurationTypeId) {
		// setConfiguration ignores a null argument, which leaves iosConfiguration null.
		setConfiguration(iosConfiguration);
		// The collector is created before the contributors are loaded.
		statusCollector = new StatusCollector();
		loadContributors(configurationTypeId);
	}
	
	@Override
	public Composite createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());
		// Two columns with 5-pixel top and bottom margins and 5-pixel vertical spacing;
		// horizontally there is none.
		container.setLayout(GridLayoutFactory.fillDefaults().margins(0, 5).spacing(0, 5).numColumns(2).create());

		descriptionLabel = new Link(container, SWT.WRAP);
		descriptionLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).span(2, 1).create());
		// The instruction text comes from the configuration, so it must be set before the contents
		// are built.
		descriptionLabel.setText(IOSConfigurationMessages.getInstructionsText(iosConfiguration));
		// A click opens the debugging or the profiling help page, depending on isDebugOnDevice, in
		// the workbench browser as an editor with a status line; any exception, such as a
		// malformed URL or a browser failure, is logged instead of thrown.
		descriptionLabel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					URL url = null;				
					if (iosConfiguration.isDebugOnDevice()) {
						url = new URL("http://help.example/debugging_iOS_device"); //$NON-NLS-1$
					} else {
						url = new URL("http://help.example/profiling_iOS_device"); //$NON-NLS-1$
					}
					UIUtils.openInBroswer(url, false, IWorkbenchBrowserSupport.AS_EDITOR | IWorkbenchBrowserSupport.STATUS);
				} catch (Exception ex) {
					IdeLog.logError(MobileUIPlugin.getDefault(), ex);
				}
			}
		});
		
		Label separator = new Label(container, SWT.SEPARATOR|SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Composite pageContents = new Composite(container, SWT.NONE);
		// The subclass's area has three columns but spans both outer columns.
		pageContents.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
		pageContents.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
		createPageContents(pageContents);
		
		// Contributed controls go after the page area and before the second separator.
		createContributedContents(container);
		
		// Get the contributed fields set
		Map<String, Object> contributorValues = iosConfiguration.getAttributes();
		// Contributors initialize from the current attributes and the map is written back, so
		// values they set become part of the configuration.
		initializeContributors(iosConfiguration.getProject(), contributorValues);
		iosConfiguration.applyAttributes(contributorValues);

		separator = new Label(container, SWT.SEPARATOR|SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		createRefreshButton(container);
		
		// Applied after every control exists so the dialog font reaches the whole tree, including
		// the contributed controls.
		Dialog.applyDialogFont(container);
		
		return container;
	}
	
	protected abstract Composite createPageContents(Composite parentComposite);

	protected void createRefreshButton(Composite parentComposite) {
		refreshButton = new Button(parentComposite, SWT.NONE);
		// Right-aligned across both columns at the bottom of the container.
		refreshButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).span(2, 1).create());		
		refreshButton.setText(CoreStrings.REFRESH);
		refreshButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Order matters: the subclass hook runs first, then the contents refresh, then
				// validation sees the refreshed values.
				handleRefreshButton();
				refreshContents();
				validate();
			}
		});
	}

	/**
	 * Hook that runs before each refresh triggered by the button.
	 */
	public void handleRefreshButton() {
		// Default is to do nothing
		// May be overridden by subclasses if needed
	}
	
	/**
	 * Null until createContents has run.
	 */
	public Link getDescriptionLabel() {
		return descriptionLabel;
	}

	public Button getRefreshButton() {
		return refreshButton;
	}
		
	public void setConfiguration(Object configuration) {
		// Any argument that is not an IOSConfiguration is ignored and the current configuration is
		// kept.
		if (configuration instanceof IOSConfiguration) {
			iosConfiguration = (IOSConfiguration)configuration;
		}
	}

	/* (non-Javadoc)
	 * @see com.solroro.titanium.mobile.ui.wizard.IPlatformConfigurationComponent#saveSettings()
	 */
	public void saveSettings() {
		// Saves contributed values only; the map that applyContributors returns is not used here.
		applyContributors();
	}
	
	protected void restoreContributors() {
		// Contributors restore their values into the map from the project, and the map is then
		// written back to the configuration.
		Map<String, Object> contributors = iosConfiguration.getAttributes();
		restoreContributors(iosConfiguration.getProject(), contributors);
		iosConfiguration.applyAttributes(contributors);
	}
	
	protected Map<String, Object> applyContributors() {
		// Contributors write their field values into the map, which is applied to the
		// configuration and returned to the caller.
		Map<String, Object> contributors = iosConfiguration.getAttributes();
		applyContributors(iosConfiguration.getProject(), contributors);
		iosConfiguration.applyAttributes(contributors);
		return contributors;
	}

}
