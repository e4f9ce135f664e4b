package com.solroro.titanium.deploy.openshift.ui.wizard;

import com.solroro.titanium.deploy.openshift.OpenShiftUserManager;
import com.solroro.titanium.deploy.openshift.RedHatPlugin;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.SWTUtils;
import com.aptana.ui.util.UIUtils;
import com.openshift.client.IUser;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.statushandlers.IStatusAdapterConstants;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * The Red Hat Signup Wizard page
 * 
 */
public class RedHatSignupWizardPage extends WizardPage
{
	private static final String NAME = "OpenShiftUserAccount"; //$NON-NLS-1$

	private Button signupButton;
	private Button loginButton;

	// signup elements
	private Label signupUsernameLabel;
	private Text signupUsernameText;
	private Label signupPasswordLabel;
	private Text signupPasswordText;
	private Label confirmPasswordLabel;
	private Text confirmPasswordText;

	// login elements
	private Label loginUsernameLabel;
	private Text loginUsernameText;
	private Label loginPasswordLabel;
	private Text loginPasswordText;
	private Label domainLabel;
	private Text domainText;

	private IUser authenticatedUser;
	// Signup is pass or fail, so if it succeeds, just record that here
	private boolean isSignupSuccessful;
	// Failed creation of domain can yield a user, so record error message here.
	private String loginError;

	/**
	 * Create a new wizard page to gather OpenShift username / password
	 */
	public RedHatSignupWizardPage()
	{
		super(NAME, Messages.RedHatSignupWizardPage_Title, null);
		// Next stays disabled until validation or authentication marks the page complete.
		setPageComplete(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.wizard.WizardPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.swtDefaults().create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		setControl(composite);
		initializeDialogUnits(parent);

		// Section for new user registration
		signupButton = new Button(composite, SWT.RADIO);
		signupButton.setText(Messages.RedHatSignupWizardPage_SignupLabel);
		signupButton.setSelection(true);
		signupButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				updateWidgetStates(signupButton.getSelection());
				getContainer().updateButtons();
			}
		});

		Composite signupComp = new Composite(composite, SWT.NONE);
		signupComp.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).extendedMargins(5, 0, 0, 0).create());
		signupComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		ModifyListener buttonUpdatingListener = new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Clear out authenticated user if anything is edited.
				authenticatedUser = null;
				getContainer().updateButtons();
			}
		};

		signupUsernameLabel = new Label(signupComp, SWT.NONE);
		signupUsernameLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		signupUsernameLabel.setText(Messages.RedHatSignupWizardPage_UserIDLabel);
		signupUsernameText = new Text(signupComp, SWT.BORDER | SWT.SINGLE);
		signupUsernameText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		signupUsernameText.addModifyListener(buttonUpdatingListener);

		signupPasswordLabel = new Label(signupComp, SWT.NONE);
		signupPasswordLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		signupPasswordLabel.setText(Messages.RedHatSignupWizardPage_PasswordLabel);
		signupPasswordText = new Text(signupComp, SWT.PASSWORD | SWT.BORDER | SWT.SINGLE);
		signupPasswordText.setMessage(Messages.RedHatSignupWizardPage_PasswordExample);
		signupPasswordText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		signupPasswordText.addModifyListener(buttonUpdatingListener);

		confirmPasswordLabel = new Label(signupComp, SWT.NONE);
		confirmPasswordLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		confirmPasswordLabel.setText(Messages.RedHatSignupWizardPage_ConfirmPasswordLabel);
		confirmPasswordText = new Text(signupComp, SWT.PASSWORD | SWT.BORDER | SWT.SINGLE);
		confirmPasswordText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		confirmPasswordText.addModifyListener(buttonUpdatingListener);

		// Section for existing user login
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		loginButton = new Button(composite, SWT.RADIO);
		loginButton.setText(Messages.RedHatSignupWizardPage_LoginLabel);
		loginButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The argument means "signup selected", so the login radio's state is inverted
				// before it is passed.
				updateWidgetStates(!loginButton.getSelection());
				getContainer().updateButtons();
			}
		});

		Composite loginComp = new Composite(composite, SWT.NONE);
		loginComp.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).extendedMargins(5, 0, 0, 0).create());
		loginComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		loginUsernameLabel = new Label(loginComp, SWT.NONE);
		loginUsernameLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		loginUsernameLabel.setText(Messages.RedHatSignupWizardPage_UserIDLabel);
		loginUsernameText = new Text(loginComp, SWT.BORDER | SWT.SINGLE);
		loginUsernameText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		loginUsernameText.addModifyListener(buttonUpdatingListener);

		loginPasswordLabel = new Label(loginComp, SWT.NONE);
		loginPasswordLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		loginPasswordLabel.setText(Messages.RedHatSignupWizardPage_PasswordLabel);
		loginPasswordText = new Text(loginComp, SWT.PASSWORD | SWT.BORDER | SWT.SINGLE);
		loginPasswordText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		loginPasswordText.addModifyListener(buttonUpdatingListener);

		domainLabel = new Label(loginComp, SWT.NONE);
		domainLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		domainLabel.setText(Messages.RedHatSignupWizardPage_DomainLabel);
		domainText = new Text(loginComp, SWT.BORDER | SWT.SINGLE);
		domainText.setMessage(Messages.RedHatSignupWizardPage_DomainExample);

		GC gc = new GC(domainText);
		// The domain field is made wide enough for its example text plus 10 pixels of padding. For
		// example, an example measuring 120 pixels gives a width hint of 130.
		int widthHint = gc.stringExtent(Messages.RedHatSignupWizardPage_DomainExample).x + 10;
		gc.dispose();
		domainText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(widthHint, SWT.DEFAULT).create());
		domainText.addModifyListener(buttonUpdatingListener);

		adjustLabelWidths();

		updateWidgetStates(signupButton.getSelection());

		Dialog.applyDialogFont(composite);

		// add an intercepting listener on next page
		((WizardDialog) getContainer()).addPageChangingListener(new IPageChangingListener()
		{

			@Override
			public void handlePageChanging(PageChangingEvent event)
			{
				// The listener only acts when the wizard is moving to the page this page reports
				// as its next page. Back navigation and other targets pass through untouched.
				if (event.getTargetPage().equals(getNextPage()))
				{
					// Only consider handling this if next page is our desired
					// next page!
					// if we have an authenticated user...don't bother with
					// doing the credentials in this page...
					if (authenticatedUser != null)
					{
						setPageComplete(true);
						return;
					}
					if (signupButton.getSelection())
					{
						// Do the signup thing!
						event.doit = false; // cancel the page change, we're
											// going from signup to log in
											// instead!
						String username = signupUsernameText.getText();
						String password = signupPasswordText.getText();
						if (signup(username, password))
						{
							// Successful, now switch on the "login" radio,
							// disable signup, and copy over username/password
							signupButton.setSelection(false);
							loginButton.setSelection(true);
							// setText fires the shared modify listener, which clears
							// authenticatedUser. The next Next press therefore always goes through
							// login.
							loginUsernameText.setText(username);
							loginPasswordText.setText(password);
							// false means login is selected, so the login fields become enabled
							// and the signup fields become disabled.
							updateWidgetStates(false);
							getContainer().updateButtons();
						}
					}
					else
					{
						String error = login(loginUsernameText.getText(), loginPasswordText.getText());
						if (error != null)
						{
							// Blocking the change keeps the user on this page. The detailed server
							// message was already reported through StatusManager inside login.
							event.doit = false;
							setErrorMessage(Messages.RedHatSignupWizardPage_LoginErrorMessage);
						}
					}
				}
			}
		});

		// This runs in the UI thread after the controls exist. If a signed-in user can be loaded,
		// the page is skipped. Otherwise only the button state is refreshed.
		Job job = new UIJob("Auto-logging in...") //$NON-NLS-1$
		{
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				if (authenticateUser() != null)
				{
					getContainer().showPage(getNextPage());
				}
				else
				{
					getContainer().updateButtons();
				}
				return Status.OK_STATUS;
			}
		};
		// A system job is kept out of the progress views.
		job.setSystem(true);
		job.schedule();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.wizard.WizardPage#getNextPage()
	 */
	public IWizardPage getNextPage()
	{
		return null;
	}

	/**
	 * Returns the user associated with this page.
	 * 
	 * @return The user (may be null if this page has not been successfully
	 *         reached or this page was reached via back navigation).
	 */
	public IUser getUser()
	{
		return authenticatedUser;
	}

	/**
	 * To be used when back navigating to a page that had a credentials required
	 * error occurred on the next page. Otherwise subsequent attempts to move
	 * off the page will not occur.
	 */
	public void clearUser()
	{
		authenticatedUser = null;
		// Marking the page incomplete re-enables validation, and the next attempt to leave the
		// page authenticates again.
		setPageComplete(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	public boolean isPageComplete()
	{
		// Once the page has been marked complete after authentication, field validation is skipped
		// until clearUser resets the flag.
		if (super.isPageComplete())
		{
			// already marked as complete. This is due to authentication
			// finishing with success.
			return true;
		}

		// check signup details
		if (signupButton.getSelection())
		{
			// Check username, just make sure it's not empty
			String username = signupUsernameText.getText();
			if (StringUtil.isEmpty(username))
			{
				setErrorMessage(Messages.RedHatSignupWizardPage_EmptyUsernameError);
				return false;
			}

			// First check that password isn't empty and it meets min
			// requirements
			String password = signupPasswordText.getText();
			// Passwords need at least 6 characters, so "abc12" is rejected. The same
			// empty-password message covers both the empty case and the too-short case.
			if (password == null || password.length() < 6)
			{
				setErrorMessage(Messages.RedHatSignupWizardPage_EmptyPasswordError);
				return false;
			}
			// Now password confirm
			String confirmPassword = confirmPasswordText.getText();
			if (StringUtil.isEmpty(confirmPassword))
			{
				setErrorMessage(Messages.RedHatSignupWizardPage_EmptyConfirmPasswordError);
				return false;
			}
			if (!confirmPassword.equals(password))
			{
				setErrorMessage(Messages.RedHatSignupWizardPage_PasswordsDontMatchError);
				return false;
			}
		}
		else // check login credentials
		{
			// Check username, just make sure it's not empty
			String username = loginUsernameText.getText();
			if (StringUtil.isEmpty(username))
			{
				setErrorMessage(Messages.RedHatSignupWizardPage_EmptyUsernameError);
				return false;
			}

			// First check that password isn't empty and it meets min
			// requirements
			String password = loginPasswordText.getText();
			if (password == null || password.length() < 6)
			{
				setErrorMessage(Messages.RedHatSignupWizardPage_EmptyPasswordError);
				return false;
			}
			// check that the desired domain, if provided, matches requirements.
			// it's an empty test or an alphanumeric match
			String desiredDomain = domainText.getText();
			// The domain is optional. When it is given, it must be 1 to 16 ASCII letters or
			// digits, so "my-domain" and a 17-character name are both rejected.
			if (!StringUtil.isEmpty(desiredDomain) && !desiredDomain.matches("[a-zA-Z0-9]{1,16}")) //$NON-NLS-1$
			{
				setErrorMessage(Messages.RedHatSignupWizardPage_InvalidDomainError);
				return false;
			}
		}

		// Has all the required data, if there's an error message due to failure
		// of creation of domain, clear it.
		setErrorMessage(null);
		return true;
	}

	/**
	 * Update enablement of widgets based on which registration approach selected.
	 * 
	 * @param signupSelected 
	 */
	protected void updateWidgetStates(boolean signupSelected)
	{
		signupUsernameLabel.setEnabled(signupSelected);
		signupUsernameText.setEnabled(signupSelected);
		signupPasswordLabel.setEnabled(signupSelected);
		signupPasswordText.setEnabled(signupSelected);
		confirmPasswordLabel.setEnabled(signupSelected);
		confirmPasswordText.setEnabled(signupSelected);
		loginUsernameLabel.setEnabled(!signupSelected);
		loginUsernameText.setEnabled(!signupSelected);
		loginPasswordLabel.setEnabled(!signupSelected);
		loginPasswordText.setEnabled(!signupSelected);
		domainLabel.setEnabled(!signupSelected);
		domainText.setEnabled(!signupSelected);
	}

	private void adjustLabelWidths()
	{
		// The labels from both sections are sized together, so the text fields in the signup and
		// login grids line up in one column.
		List<Control> labels = new ArrayList<Control>();
		labels.add(signupUsernameLabel);
		labels.add(signupPasswordLabel);
		labels.add(confirmPasswordLabel);
		labels.add(loginUsernameLabel);
		labels.add(loginPasswordLabel);
		labels.add(domainLabel);
		SWTUtils.resizeControlWidthInGrid(labels);
	}

	private IUser authenticateUser()
	{
		// The field is cleared first, so a run that fails, throws or is cancelled returns null.
		authenticatedUser = null;
		IRunnableWithProgress op = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
			{
				monitor.beginTask(Messages.RedHatSignupWizardPage_LoggingIn, IProgressMonitor.UNKNOWN);
				authenticatedUser = RedHatPlugin.getDefault().getUserManager().loadSignedInUser();
				monitor.done();
			}
		};
		try
		{
			// The operation runs forked and cancelable. The field it sets in the worker thread is
			// read only after run returns.
			getContainer().run(true, true, op);
		}
		catch (InvocationTargetException e)
		{
			// ignore
		}
		catch (InterruptedException e)
		{
			// ignore
		}
		return authenticatedUser;
	}

	private boolean signup(final String username, final String password)
	{
		// The flag is reset so that an exception or cancellation inside the operation reports
		// failure.
		isSignupSuccessful = false;
		IRunnableWithProgress op = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
			{
				monitor.beginTask(MessageFormat.format(Messages.RedHatSignupWizardPage_SigningUp, username),
						IProgressMonitor.UNKNOWN);

				// First attempt to sign up
				IStatus status = RedHatPlugin.getDefault().getUserManager().signup(username, password);
				final String message = status.getMessage();
				if (status.getSeverity() == IStatus.ERROR)
				{
					// Signup failed. Show message
					UIUtils.getDisplay().asyncExec(new Runnable()
					{

						@Override
						public void run()
						{
							MessageDialog.openError(getShell(), Messages.RedHatSignupWizardPage_SignupFailed, message);
						}
					});
				}
				else
				{
					// Any severity other than ERROR, including WARNING, counts as a successful
					// signup.
					isSignupSuccessful = true;
					// it succeeded! Show message
					UIUtils.getDisplay().asyncExec(new Runnable()
					{

						@Override
						public void run()
						{
							MessageDialog.openInformation(getShell(), Messages.RedHatSignupWizardPage_SignupSuccessful,
									message);
						}
					});
				}
				monitor.done();
			}
		};
		try
		{
			getContainer().run(true, true, op);
		}
		catch (InvocationTargetException e)
		{
			// ignore
		}
		catch (InterruptedException e)
		{
			// ignore
		}
		return isSignupSuccessful;
	}

	private String login(final String username, final String password)
	{
		// A null result from login means success. The field is reset so an earlier failure does
		// not stick.
		loginError = null;
		final String domain = domainText.getText();
		IRunnableWithProgress op = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
			{
				monitor.beginTask(Messages.RedHatSignupWizardPage_LoggingIn, IProgressMonitor.UNKNOWN);
				IStatus domainStatus = null;
				OpenShiftUserManager userManager = RedHatPlugin.getDefault().getUserManager();
				// An empty domain, or one equal to the example hint text, is not sent for
				// creation.
				if (!StringUtil.isEmpty(domain)
						&& !Messages.RedHatSignupWizardPage_DomainExample.equals(domain))
				{
					// try to create domain if necessary
					domainStatus = userManager.createDomain(username, password, domain);
				}

				// Now attempt to log in.
				IStatus loginStatus = userManager.login(username, password);
				if (!loginStatus.isOK())
				{
					// Login itself failed! Either from creating domain or
					// attempt to login
					loginError = (domainStatus == null || domainStatus.isOK()) ? loginStatus.getMessage() : domainStatus.getMessage();
				}
				else
				{
					// we've successfully logged in...record result. That way
					// even if
					// creating domain failed, we have a user due to the login
					// status working.
					authenticatedUser = RedHatPlugin.getDefault().getUserManager().getUser();
				}
				
				if (loginError != null)
				{
					// Report error that occurred while creating domain, or
					// loging in if no creating domain error occurred.
					StatusAdapter statusAdapter = new StatusAdapter((domainStatus == null || domainStatus.isOK()) ? loginStatus : domainStatus);
					statusAdapter.setProperty(IStatusAdapterConstants.TITLE_PROPERTY, loginError);
					// The error is both logged and shown to the user in a blocking way.
					StatusManager.getManager().handle(statusAdapter, StatusManager.LOG | StatusManager.BLOCK);
				}
				monitor.done();
			}
		};
		try
		{
			getContainer().run(true, true, op);
		}
		catch (InvocationTargetException e)
		{
			// ignore
		}
		catch (InterruptedException e)
		{
			// ignore
		}
		return loginError;
	}
}
