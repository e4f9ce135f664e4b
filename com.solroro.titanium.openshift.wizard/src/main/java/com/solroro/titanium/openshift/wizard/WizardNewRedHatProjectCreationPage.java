package com.solroro.titanium.openshift.wizard;

import com.solroro.titanium.deploy.openshift.RedHatPlugin;
import com.solroro.titanium.deploy.openshift.ui.wizard.RedHatSignupWizardPage;
import com.solroro.titanium.deploy.openshift.util.OpenShiftDeployUtil;
import com.aptana.core.CoreStrings;
import com.aptana.core.projects.templates.IProjectTemplate;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.SWTUtils;
import com.openshift.client.IUser;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.ide.dialogs.IDEResourceInfoUtils;

/**
 * Suppresses access warnings for IDEResourceInfoUtils, which is imported from an internal Eclipse
 * IDE package.
 */
@SuppressWarnings("restriction")
public class WizardNewRedHatProjectCreationPage extends WizardPage{

	/**
	 * Width hint in pixels shared by the name field and the location field.
	 */
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;

	/**
	 * Dialog-settings key under which browse() stores the last chosen directory and from which it
	 * reads a starting folder when the location field is empty.
	 */
	private static final String SAVED_LOCATION_ATTR = "OUTSIDE_LOCATION"; //$NON-NLS-1$

	/**
	 * When not null it becomes the starting text of both the name and the location fields, and
	 * getProjectName returns it before the controls exist.
	 */
	private String initialProjectFieldValue;

	// the text entry field for the project name
	private Text projectNameField;
	
	// the text entry field for the project destination
	private StyledText locationPathField;
	
	// the button for browsing for the project destination
	private Button browseButton;
	
	/**
	 * Value labels beside the bold captions; setVisible and updateProjectURL refresh them after
	 * the user or the name changes.
	 */
	private Label urlText;
	private Label domainText;
	private Label usernameText;
		
	/**
	 * Resolved on the first Switch Account click and reused on later clicks, so repeated switches
	 * show the same page instance.
	 */
	private RedHatSignupWizardPage signupPage;
	
	/**
	 * The location is updated before the URL and the buttons, so the isPageComplete call triggered
	 * by updateButtons already sees the new default location.
	 */
	private Listener nameModifyListener = new Listener() {
		public void handleEvent(Event e) {
			String projectName = getProjectNameFieldValue();
			updateProjectName(projectName);
			updateProjectURL();
			getContainer().updateButtons();
		}
	};

	/**
	 * Location text that updateProjectName last wrote automatically; if the field still equals it,
	 * the user has not edited the location and it keeps following the name.
	 */
	private String lastLocationDefault;
	/**
	 * Start as empty strings so the labels get non-null text when they are created before any user
	 * has been loaded.
	 */
	private String domain = ""; //$NON-NLS-1$
	private String login = ""; //$NON-NLS-1$
	
	public WizardNewRedHatProjectCreationPage(String pageName, IProjectTemplate projectTemplate) 
	{
		super(pageName);
		// Starts incomplete; the isPageComplete override recomputes the real state on each
		// updateButtons call.
		this.setPageComplete(false);
	}
	
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.swtDefaults().create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		setControl(composite);
		
		// Must come before setButtonLayoutData, which converts dialog units to pixels using the
		// font metrics captured here.
		initializeDialogUnits(parent);
		
		createProjectNameComposite(composite);
		createDestinationLocationComposite(composite);
		setButtonLayoutData(browseButton);
				
		// Separator
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		
		createSettingsComposite(composite);
		
		// Separator
		separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		
		Button button = new Button(composite, SWT.PUSH);
		button.setText(Messages.WizardNewRedHatProjectCreationPage_LBL_SwitchAccount);
		button.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).grab(true, false).create());
		button.addSelectionListener(new SelectionAdapter()
		{
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// clear saved user
				RedHatPlugin.getDefault().getUserManager().clearSignedInUser();
				
				// check for already initialized signup page
				if (signupPage == null)
				{
					// If the wizard opened with a signup page, that page is reused rather than
					// adding a second one.
					IWizardPage page = getPreviousPage();
					
					if (page instanceof RedHatSignupWizardPage)
					{
						signupPage = (RedHatSignupWizardPage)page;
					}
					else
					{
						// Otherwise a standalone signup page is built whose Next always returns to
						// this page, so the user comes back here after signing in.
						signupPage = new RedHatSignupWizardPage()
						{
							/* (non-Javadoc)
							 * @see com.solroro.titanium.deploy.openshift.ui.wizard.RedHatSignupWizardPage#getNextPage()
							 */
							@Override
							public IWizardPage getNextPage()
							{
								return WizardNewRedHatProjectCreationPage.this;
							}
						};
						
						// Attaches the new page to this wizard so it can reach the same container
						// and dialog settings.
						signupPage.setWizard(getWizard());
					}
				}
				
				// Clears the user held by the signup page so the account is chosen again rather
				// than reused.
				signupPage.clearUser();
				
				getContainer().showPage(signupPage);
			}
		});
		
		Dialog.applyDialogFont(composite);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete() {
		// Checks run in order and the first failure sets the message and stops, so only one
		// problem is shown at a time.
		String projectFieldContents = getProjectNameFieldValue();
		if ("".equals(projectFieldContents)) //$NON-NLS-1$
		{
			// An empty name is shown as a prompt, not an error, so a fresh page does not open in
			// an error state.
			setErrorMessage(null);
			setMessage(Messages.WizardNewRedHatProjectCreationPage_projectNameEmpty); 
			return false;
		}

		IStatus nameStatus = ResourcesPlugin.getWorkspace().validateName(projectFieldContents, IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}

		// Tighter than the workspace rules: 1 to 16 ASCII letters or digits, so "myApp01" passes
		// while "my-app" (hyphen) or a 17-character name fails.
		if (projectFieldContents.length() > 16 || !projectFieldContents.matches("[a-zA-Z0-9]{1,16}")) { //$NON-NLS-1$
			setErrorMessage(Messages.WizardNewRedHatProjectCreationPage_ProjectNameInvalid);
			return false;
		}
		
		// Rejects a name already used by a project in the workspace, whatever its case in the
		// field.
		IProject handle = getProjectHandle();
		if (handle.exists()) {
			setErrorMessage(Messages.WizardNewRedHatProjectCreationPage_projectExistsMessage); 
			return false;
		}
				
		// Runs last, so a location message appears only once the name is acceptable.
		String validLocationMessage = checkValidLocation();
		if (validLocationMessage != null) {	// check if location is valid
			setErrorMessage(validLocationMessage);
			return false;
		}
		
		setErrorMessage(null);
		setMessage(null);
		return true;

	}
	
	/**
	 * Creates the project location specification controls.
	 *
	 * @param composite the parent composite
	 */
	private Composite createDestinationLocationComposite(Composite composite) {
		
		Composite projectGroup = new Composite(composite, SWT.NONE);
		// Four columns: the label, the location field spanning two, and the browse button.
		projectGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(4).create());
		projectGroup.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
	
		Label locationLabel = new Label(projectGroup, SWT.NONE);
		locationLabel.setLayoutData(GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).create());
		locationLabel.setText(Messages.WizardNewRedHatProjectCreationPage_locationLabel);
		
		locationPathField = new SpecialText(projectGroup, SWT.SINGLE | SWT.BORDER) {
			protected boolean matchesLastDefault() {
				return locationMatchesLastDefault();
			}

			protected boolean isDefault() {
				return locationIsDefault();
			}
		};
		locationPathField.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(SIZING_TEXT_FIELD_WIDTH, SWT.DEFAULT).span(2, 1).create());

		browseButton = new Button(projectGroup, SWT.PUSH);
		browseButton.setText(StringUtil.ellipsify(CoreStrings.BROWSE));
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				browse();
			}
		});

		locationPathField.setText(initialProjectFieldValue == null ? "" : initialProjectFieldValue); //$NON-NLS-1$
		// Any edit to the location re-runs page validation through the container.
		locationPathField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getContainer().updateButtons();
			}
		});
		
		return projectGroup;
	}
	
	/**
	 * Reads the text as a URI and returns its path, so "/home/u/app" gives "/home/u/app"; text
	 * that is not a valid URI, such as "C:\work" with its backslash, is returned unchanged.
	 */
	private String getPathFromLocationField() {
		try 
		{
			URI uri = new URI(getLocationText());
			return uri.getPath();
		} 
		catch (URISyntaxException e) 
		{
			return locationPathField.getText();
		}
	}

	private String getLocationText(){
			return locationPathField.getText();		
	}

	private void browse() {
		// The dialog opens at the typed folder if it exists, at the saved folder if the field is
		// empty, or with no starting folder if the typed folder is missing.
		String dirName = getPathFromLocationField();
		if (StringUtil.isEmpty(dirName))
		{
			String value = getDialogSettings().get(SAVED_LOCATION_ATTR);
			if (value != null) {
				dirName = value;
			}
		} 
		else 
		{
			IFileInfo info = IDEResourceInfoUtils.getFileInfo(dirName);
			if (info == null || !info.exists())
			{
				dirName = ""; //$NON-NLS-1$
			}
		}

		DirectoryDialog dialog = new DirectoryDialog(locationPathField.getShell(), SWT.SHEET);
		dialog.setMessage(""); //$NON-NLS-1$
		dialog.setFilterPath(dirName);
		String selectedDirectory = dialog.open();

		// A cancelled dialog returns null, so only a chosen directory replaces the field text and
		// is remembered for next time.
		if (selectedDirectory != null) {
			locationPathField.setText(selectedDirectory);
			getDialogSettings().put(SAVED_LOCATION_ATTR, selectedDirectory);
		}

	}

	/**
	 * Only emptiness is checked; any non-empty text is accepted here.
	 */
	private String checkValidLocation() {
		
		// check if the entry location for the project is valid
		
		String locationFieldContents = locationPathField.getText();

		if (locationFieldContents.length() == 0) {
			return Messages.WizardNewRedHatProjectCreationPage_projectLocationEmpty; 
		}
				
		return null;
	}
	
	/**
	 * Creates the RHC Domain settings specification controls.
	 *
	 * @param parent the parent composite
	 */
	private Composite createSettingsComposite(Composite parent) {
		
		Composite settingsGroup = new Composite(parent, SWT.NONE);
		settingsGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		settingsGroup.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

		// Built with new, so it is disposed together with the group that uses it.
		final Font boldFont = new Font(settingsGroup.getDisplay(), SWTUtils.boldFont(settingsGroup.getFont()));
		settingsGroup.addDisposeListener(new DisposeListener() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
			 */
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// cleanup fonts
				if (boldFont != null && !boldFont.isDisposed())
				{
					boldFont.dispose();
				}
			}
		});
		
		Label domainLabel = new Label(settingsGroup, SWT.NONE);
		domainLabel.setText(Messages.WizardNewRedHatProjectCreationPage_LBL_Domain);
		domainLabel.setFont(boldFont);
		domainLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).create());
		
		domainText = new Label(settingsGroup, SWT.NONE);
		// Shows whatever domain and login hold at creation; setVisible refreshes them after
		// loading the user.
		domainText.setText(domain);
		domainText.setFont(parent.getFont());
		
		Label usernameLabel = new Label(settingsGroup, SWT.NONE);
		usernameLabel.setText(Messages.WizardNewRedHatProjectCreationPage_LBL_Username);
		usernameLabel.setFont(boldFont);
		usernameLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).create());
		
		usernameText = new Label(settingsGroup, SWT.NONE);
		usernameText.setText(login);
		usernameText.setFont(parent.getFont());
		
		Label urlLabel = new Label(settingsGroup, SWT.NONE);
		urlLabel.setText(Messages.WizardNewRedHatProjectCreationPage_LBL_Url);
		urlLabel.setFont(boldFont);
		urlLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).create());
		
		urlText = new Label(settingsGroup, SWT.NONE);
		// Left empty until the first name change calls updateProjectURL.
		urlText.setText(""); //$NON-NLS-1$
		urlText.setFont(parent.getFont());
		
		return settingsGroup;
	}

	/**
	 * Creates the project name entry controls.
	 *
	 * @param parent
	 *            the parent composite
	 */
	private Composite createProjectNameComposite(Composite parent) {
		
		Composite projectGroup = new Composite(parent, SWT.NONE);
		projectGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		projectGroup.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		
		Label projectLabel = new Label(projectGroup, SWT.NONE);
		projectLabel.setLayoutData(GridDataFactory.fillDefaults().hint(100, SWT.DEFAULT).create());
		projectLabel.setText(Messages.WizardNewRedHatProjectCreationPage_nameLabel); 
		projectLabel.setFont(parent.getFont());

		projectNameField = new Text(projectGroup, SWT.BORDER);
		projectNameField.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(SIZING_TEXT_FIELD_WIDTH, SWT.DEFAULT).create());
		projectNameField.setFont(parent.getFont());

		if (initialProjectFieldValue != null) 
		{
			// Set before the modify listener is attached, so the initial value does not trigger
			// the location and URL updates.
			projectNameField.setText(initialProjectFieldValue);
		}
		projectNameField.addListener(SWT.Modify, nameModifyListener);
		return projectGroup;
	}
	
	
	/**
	 * Return the IPath the user has configured for the project location.
	 * @return IPath
	 */
	public IPath getLocationPath() {
		// Uses the raw field text, untrimmed, as the path.
		return new Path(locationPathField.getText());
	}

	/**
	 * Return the URI the user has configured for the project location.
	 * @return URI
	 */
	public URI getLocationURI() {
		return getLocationPath().toFile().toURI();
	}
	
	 /**
     * Returns a handle to the current project based on the project name field.
     * @return IProject
     */
    public IProject getProjectHandle() {
		// Built from the trimmed name; the handle exists whether or not the project does.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(
                this.getProjectName());
	}
    
    public String getProjectRemoteURL()
    {
    	// Joins name and domain with a hyphen as the host prefix, so name myapp and domain dev
    	// give myapp-dev before the fixed suffix.
    	return MessageFormat.format("http://{0}-{1}.rhcloud.com", getProjectName(), domain); //$NON-NLS-1$
    }
    
    public String getProjectDomain()
    {
    	return domain;
    }
    
    /**
     * Returns the project name text field value.
     * The project name field may have leading and trailing spaces.
     * @return the project name without leading or trailing spaces
     */
    public String getProjectName() {
		// Falls back to the initial value, which may be null, when the controls have not been
		// created yet.
		return projectNameField == null ? initialProjectFieldValue : projectNameField.getText()
				.trim();
	}

    /**
	 * Returns the value of the project name field
	 * with leading and trailing spaces removed.
	 * 
	 * @return the project name in the field
	 */
    private String getProjectNameFieldValue() {
		// Returns "" instead of null before the field exists, so validation treats that state as
		// an empty name.
		return projectNameField == null ? "" : projectNameField //$NON-NLS-1$
				.getText().trim();
	}
    
    /**
	 * Updates the project location of the receiver from the project name
	 * when the location is empty or still the last default.
	 * Will update the last location default field correspondingly.
	 * 
	 * @param projectName the project name
	 */
	private void updateProjectName(String projectName) {
		// With workspace location /ws and name "app", the field becomes "/ws/app"; once the user
		// types another location the check fails and later name edits leave it alone.
		if (StringUtil.isEmpty(locationPathField.getText()) || locationMatchesLastDefault()) {
			lastLocationDefault = Platform.getLocation().append(projectName).toOSString();
			// This setText fires SpecialText's modify listener, which renders the text in gray
			// italics because it now matches the last default.
			locationPathField.setText(lastLocationDefault);
		}
	}
	
	private void updateProjectURL()
	{
		// Guards against a name change arriving before the settings labels are created.
		if (urlText != null)
		{
			urlText.setText(getProjectRemoteURL());
			// Relayouts the group so the label widens to fit a longer URL.
			urlText.getParent().layout();
		}
	}
    
    /*
	 * Return whether or not the receiver's location field is
	 * the last default location.
	 */
	private boolean locationMatchesLastDefault() {
		// Trims the field text but not the stored default, which updateProjectName writes without
		// surrounding spaces.
		return lastLocationDefault != null
				&& locationPathField.getText().trim()
						.equals(lastLocationDefault);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Runs before the labels are set, so they show the values just loaded.
			updateUserInfo();
			
			// Guards against null, which getRhlogin or getUserDomain may return after a user is
			// loaded.
			if (domain != null)
			{
				domainText.setText(domain);
			}
			
			if (login != null)
			{
				usernameText.setText(login);
			}
			usernameText.getParent().layout();
			
			// Puts the cursor in the name field each time the page appears.
			projectNameField.setFocus();
		}
	}
	
	private void updateUserInfo()
	{
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
			{
				monitor.beginTask(Messages.WizardNewRedHatProjectCreationPage_Task_RetrieveUserInfo, IProgressMonitor.UNKNOWN);
				try
				{
					IUser user = null;
					
					// A user held by the preceding signup page takes priority over the saved user.
					IWizardPage previousPage = getPreviousPage();
					
					if (previousPage instanceof RedHatSignupWizardPage)
					{
						user = ((RedHatSignupWizardPage)previousPage).getUser();
					}
					
					if (user == null)
					{
						user = RedHatPlugin.getDefault().getUserManager().loadSignedInUser();
					}
					
					// When no user is found, domain and login keep their earlier values.
					if (user != null)
					{
						login = user.getRhlogin();
						domain = OpenShiftDeployUtil.getUserDomain(user);
					}
				}
				finally
				{
					monitor.done();
				}
			}
		};
		try 
		{
			// Runs the load in a forked, cancelable operation inside the wizard's progress area; a
			// failure or cancellation leaves domain and login unchanged.
			getContainer().run(true, true, op);
		}
		catch (final InvocationTargetException | InterruptedException e1) 
		{			
		}
	}
	
	/*
	 * Return whether or not the location field currently contains the default
	 * location for the current project name in the workspace.
	 */
	public boolean locationIsDefault() {
		// Compares the whole field against the workspace location plus the current trimmed name,
		// so it turns false as soon as the name changes and the location is not refilled.
		String defaultLocation = Platform.getLocation()
		        .append(getProjectNameFieldValue()).toOSString();
		return getLocationPath().toOSString().equals(defaultLocation);
	}
	
	/**
	 * StyledText that shows auto-filled text in dark gray italics and selects all of a default
	 * value when the field gains focus.
	 */
	private static abstract class SpecialText extends StyledText {

		/**
		 * Set when focus selected the default text, so the next mouse press can restore the
		 * selection that the click would otherwise clear.
		 */
		protected boolean justGainedFocus;

		public SpecialText(Composite parent, int style) {
			super(parent, style);
			addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (matchesLastDefault()) {
						// The style spans the whole text, and is recomputed on every edit.
						setStyleRange(new StyleRange(0, getCharCount(), getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY), null, SWT.ITALIC));
					} else {
						setStyleRange(new StyleRange(0, getCharCount(), null, null));
					}
				}
			});
			addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					if (isDefault()) {
						selectAll();
						justGainedFocus = true;
					}
				}
			});
			addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					// Acts only on the first mouse press after focus; later clicks place the caret
					// normally.
					if (justGainedFocus) {
						justGainedFocus = false;
						selectAll();
					}
				}
			});
		}

		/**
		 * True when the text equals the location last filled in from the project name.
		 */
		protected abstract boolean matchesLastDefault();

		/**
		 * True when the text equals the workspace default for the current name.
		 */
		protected abstract boolean isDefault();
	}
}
