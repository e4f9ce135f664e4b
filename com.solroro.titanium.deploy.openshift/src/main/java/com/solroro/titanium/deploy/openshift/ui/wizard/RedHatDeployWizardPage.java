/*
 * Builds the wizard page where the user names an OpenShift application and picks its cartridge
 * type, and shows the signed-in account's login, domain and the prospective application URL. Each
 * time the page becomes visible, it resolves the user inside a runnable on the wizard container
 * and then copies the login and domain into read-only labels. Edits to the name field recompute
 * the URL label and refresh the wizard buttons, while isPageComplete validates the name. The
 * switch-account button clears the stored user and routes back through a sign-up page whose next
 * page is this one.
 */
package com.solroro.titanium.deploy.openshift.ui.wizard;

import com.solroro.titanium.deploy.openshift.RedHatPlugin;
import com.solroro.titanium.deploy.openshift.util.OpenShiftDeployUtil;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.SWTUtils;
import com.openshift.client.ICartridge;
import com.openshift.client.IUser;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RedHatDeployWizardPage extends WizardPage {

	private static final String NAME = "RedHatDeploy"; //$NON-NLS-1$
	/**
	 * Order matters: the combo lists the types in this order, and getType falls back to the first
	 * entry.
	 */
	private static final ICartridge[] APPLICATION_TYPES = new ICartridge[] { ICartridge.PHP_53, ICartridge.RUBY_18,
			ICartridge.PYTHON_26 };
	
	private Text projectNameField;
	private Combo typeCombo;
	private Label urlText;
	private Label domainText;
	private Label usernameText;
	/**
	 * Set on the first switch-account click and reused on later clicks.
	 */
	private RedHatSignupWizardPage signupPage;

	/**
	 * Start empty and are filled by updateUserInfo; they stay empty when no user can be found.
	 */
	private String domain = StringUtil.EMPTY;
	private String login = StringUtil.EMPTY;
	
	protected RedHatDeployWizardPage() {
		super(NAME, Messages.RedHatDeployWizardPage_Title, null);
		this.setMessage(Messages.RedHatDeployWizardPage_PushExistingProjectNewServer);
	}
	
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		setControl(composite);
		initializeDialogUnits(parent);
		
		// Application settings
		Composite appSettings = new Composite(composite, SWT.NONE);
		appSettings.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(5, 5, 5, 5).spacing(SWT.DEFAULT, 10).create());
		appSettings.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		Label description = new Label(appSettings, SWT.WRAP);
		description.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
		description.setText(Messages.RedHatDeployWizardPage_PrefixForProject);
		
		Label label = new Label(appSettings, SWT.NONE);
		label.setText(Messages.RedHatDeployWizardPage_ApplicationNameLabel);
		
		projectNameField = new Text(appSettings, SWT.BORDER | SWT.SINGLE);
		projectNameField.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// Seeded from the wizard's project name, or empty when there is no project.
		projectNameField.setText(getInitialProjectFieldValue());
		projectNameField.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				updateProjectURL(getProjectName());
				getContainer().updateButtons();
			}
		});
		
		Label typeLabel = new Label(appSettings, SWT.NONE);
		typeLabel.setText(Messages.RedHatDeployWizardPage_LBL_Type);

		typeCombo = new Combo(appSettings, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		typeCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		for (ICartridge type : APPLICATION_TYPES) {
			typeCombo.add(type.getName());
		}
		// Preselects a type from the project's natures, with PHP 5.3 as the default.
		typeCombo.setText(getDefaultType(getProject()));
		Dialog.applyDialogFont(composite);
		
		Label separator = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		
		// Settings section
		this.createSettingsComposite(composite);

		Label separator2 = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator2.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		
		Button button = new Button(composite, SWT.PUSH);
		button.setText(Messages.RedHatDeployWizardPage_SwitchAccount);
		button.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).grab(true, false).create());
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the stored user first, so loadSignedInUser cannot return the old account
				// when this page is shown again.
				RedHatPlugin.getDefault().getUserManager().clearSignedInUser();
				
				// If the previous page is a sign-up page, it is reused; otherwise an anonymous
				// sign-up page is built whose next page leads back here.
				if (signupPage == null) {
					IWizardPage page = getPreviousPage();
					
					if (page instanceof RedHatSignupWizardPage) {
						signupPage = (RedHatSignupWizardPage) page;
					} else {
						signupPage = new RedHatSignupWizardPage() {
							@Override
							public IWizardPage getNextPage() {
								return RedHatDeployWizardPage.this;
							}
						};
						signupPage.setWizard(getWizard());
					}
				}
				
				signupPage.clearUser();
				getContainer().showPage(signupPage);
			}
		});
	}

	private Composite createSettingsComposite(Composite parent) {
		Composite settingsGroup = new Composite(parent, SWT.NONE);
		settingsGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		settingsGroup.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		
		// This page owns the bold font, so the dispose listener frees it together with
		// settingsGroup.
		final Font boldFont = new Font(settingsGroup.getDisplay(), SWTUtils.boldFont(settingsGroup.getFont()));
		settingsGroup.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (boldFont != null && !boldFont.isDisposed()) {
					boldFont.dispose();
				}
			}
		});
		
		Label domainLabel = new Label(settingsGroup, SWT.NONE);
		domainLabel.setText(Messages.RedHatDeployWizardPage_Domain);
		domainLabel.setFont(boldFont);
		domainLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).create());

		domainText = new Label(settingsGroup, SWT.NONE);
		domainText.setText(domain);
		domainText.setFont(parent.getFont());
		
		Label usernameLabel = new Label(settingsGroup, SWT.NONE);
		usernameLabel.setText(Messages.RedHatDeployWizardPage_Username);
		usernameLabel.setFont(boldFont);
		usernameLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).create());
		
		usernameText = new Label(settingsGroup, SWT.NONE);
		usernameText.setText(login);
		usernameText.setFont(parent.getFont());
		
		Label urlLabel = new Label(settingsGroup, SWT.NONE);
		urlLabel.setText(Messages.RedHatDeployWizardPage_ProspectiveURL);
		urlLabel.setFont(boldFont);
		urlLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).create());
		
		urlText = new Label(settingsGroup, SWT.NONE);
		urlText.setText(StringUtil.EMPTY);
		urlText.setFont(parent.getFont());
		
		return settingsGroup;
	}

	public String getProjectRemoteURL() {
		return MessageFormat.format("http://{0}-{1}.rhcloud.com", getProjectName(), domain); //$NON-NLS-1$
	}

	public String getProjectDomain() {
		return this.domain;
	}
	
	private void updateProjectURL(String projectName) {
		// urlText is null until createControl has built the settings section.
		if (urlText != null) {
			// The name arrives trimmed, so a name of only spaces clears the label instead of
			// showing a URL.
			if (StringUtil.EMPTY.equals(projectName)) {
				urlText.setText(StringUtil.EMPTY);
			} else {
				urlText.setText(this.getProjectRemoteURL());
			}
			// Lays out the parent again because the label's text length has changed.
			urlText.getParent().layout();
		}
	}
	
	private String getDefaultType(IProject project) {
		try {
			// The first nature id containing "ruby", "php" or "python" decides the type, and
			// within one id they are tested in that order. If no id matches or the description
			// cannot be read (the error is logged), the method falls through to PHP 5.3.
			for (String natureId : project.getDescription().getNatureIds()) {
				if (natureId.contains("ruby")) { //$NON-NLS-1$
					return ICartridge.RUBY_18.getName();
				} else if (natureId.contains("php")) { //$NON-NLS-1$
					return ICartridge.PHP_53.getName();
				} else if (natureId.contains("python")) { //$NON-NLS-1$
					return ICartridge.PYTHON_26.getName();
				}
			}
		} catch (CoreException e) {
			IdeLog.logError(RedHatPlugin.getDefault(), e);
		}

		return ICartridge.PHP_53.getName();
	}

	protected String getInitialProjectFieldValue() {
		IProject project = this.getProject();
		if (project == null) {
			return StringUtil.EMPTY;
		} else {
			return project.getName();
		}
	}

	protected String getProjectName() {
		// Before the controls exist, this falls back to the initial value; after that it returns
		// the trimmed field text.
		return (projectNameField == null) ? this.getInitialProjectFieldValue() : projectNameField.getText().trim();
	}

	protected IProject getProject() {
		return ((RedHatDeployWizard) getWizard()).getProject();
	}
	
	/**
	 * Returning null makes this the last page of the wizard.
	 */
	public IWizardPage getNextPage() {
		return null;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Fetches login and domain before the labels below read them.
			this.updateUserInfo();
			
			// If a lookup yielded null, the label keeps its previous text.
			if (this.domain != null) {
				this.domainText.setText(this.domain);
			}
			if (this.login != null) {
				this.usernameText.setText(this.login);
			}
			this.usernameText.getParent().layout();

			this.updateProjectURL(getProjectName());
			
			projectNameField.setFocus();
		}
	}

	private void updateUserInfo() {
		IRunnableWithProgress op = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.beginTask(Messages.RedHatDeployWizardPage_Task_RetrieveUserInfo, IProgressMonitor.UNKNOWN);
				try {
					IUser user = null;
					// A user held by a preceding sign-up page takes priority over the stored
					// signed-in user.
					IWizardPage previousPage = getPreviousPage();
					if (previousPage instanceof RedHatSignupWizardPage) {
						RedHatSignupWizardPage signupPage = (RedHatSignupWizardPage) previousPage;
						user = signupPage.getUser();
					}
					
					if (user == null) {
						user = RedHatPlugin.getDefault().getUserManager().loadSignedInUser();
					}
					
					if (user != null) {
						login = user.getRhlogin();
						domain = OpenShiftDeployUtil.getUserDomain(user);
					}
				} finally {
					monitor.done();
				}
			}
		};
		
		try {
			// Forked and cancelable. Errors and cancellation are swallowed, so login and domain
			// keep whatever values they had before.
			getContainer().run(true, true, op);
		} catch (InvocationTargetException | InterruptedException e) {
			// ignore
		}
	}
	
	@Override
	public boolean isPageComplete() {
		// Checks the raw, untrimmed text, unlike getProjectName, so leading or trailing spaces
		// make the name invalid.
		String app = projectNameField.getText();
		if (StringUtil.isEmpty(app)) {
			setErrorMessage(Messages.RedHatDeployWizardPage_EmptyApplicationNameError);
			return false;
		}
		// The name must be 1 to 16 ASCII letters or digits. "myapp1" passes, while "my-app" and
		// any 17-character name fail.
		if (app.length() > 16 || !app.matches("[a-zA-Z0-9]{1,16}")) { //$NON-NLS-1$
			setErrorMessage(Messages.RedHatDeployWizardPage_ApplicationNameInvalid);
			return false;
		} else {
			setErrorMessage(null);
			return true;
		}
	}

	/**
	 * Returns the untrimmed field text, which has already passed isPageComplete's check when the
	 * wizard finishes.
	 */
	public String getAppName() {
		return projectNameField.getText();
	}

	public ICartridge getType() {
		// Matches the combo text against cartridge names. If nothing matches, it returns the first
		// type, PHP 5.3.
		String text = typeCombo.getText();
		for (ICartridge type : APPLICATION_TYPES) {
			if (type.getName().equals(text)) {
				return type;
			}
		}
		// fall back
		return APPLICATION_TYPES[0];
	}

}
