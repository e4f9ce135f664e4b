/*
 * A title-area dialog that collects one or more module URLs and a deployment target with an output
 * location, the latter supplied by an embedded packaging control. Edits to the URL text, browse
 * results and status changes from the packaging control all run validate, which turns an existing
 * local file path into a file URL, stores the accepted value in moduleUrl and enables OK only
 * while no error message is shown. On OK the target and path are captured from the control and
 * saved to a dialog settings section. After that the getters return the captured values; before OK
 * they read the live control instead. The URL row is left out of the layout when URLs were passed
 * in.
 */
package com.solroro.titanium.ui.portal.processor;

import com.solroro.titanium.mobile.ui.module.wizard.GenericMobileModulePackagingControl;
import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;
import com.aptana.core.CoreStrings;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.IStatusCollectorListener;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.ImageDecoratorUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ModuleDeploymentDialog extends TitleAreaDialog implements IStatusCollectorListener
{
	/**
	 * Resolved against the mobile UI plugin in the constructor and decorated as a wizard banner.
	 */
	private static final String MODULE_IMAGE = "icons/full/wizban/module_wiz.png"; //$NON-NLS-1$

	/**
	 * Section name shared by the packaging control (via getDialogSettings) and okPressed.
	 */
	private static final String DIALOG_SETTING_KEY = "generic-module-distribution-dialog"; //$NON-NLS-1$

	/**
	 * Created lazily by getDialogSettings; okPressed uses it without a null check, relying on
	 * createDialogArea having created it first.
	 */
	private IDialogSettings settings;

	/**
	 * Owned by this dialog: created in the constructor and disposed when the dialog area's parent
	 * is disposed.
	 */
	private Image dialogImage;
	/**
	 * Both stay null until OK is pressed; the getters fall back to the packaging control until
	 * then.
	 */
	private TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget;
	private IPath targetPath;

	private GenericMobileModulePackagingControl packagingControl;
	/**
	 * Last status reported by the packaging control, so validate can keep its error even when the
	 * URL is fine.
	 */
	private IStatus packagingStatus;
	private String[] initialUrls;
	private boolean addUrlField;

	/**
	 * Set only by validate, and only for a parsable URL or an existing file; null otherwise.
	 */
	private String moduleUrl;
	private Text moduleUrlText;
	private Composite urlComposite;
	private Button browseButton;

	public ModuleDeploymentDialog(Shell parentShell)
	{
		// Defaults to showing the URL field.
		this(parentShell, true);
	}

	public ModuleDeploymentDialog(Shell parentShell, boolean addUrlField)
	{
		// Chaining with null URLs already sets addUrlField to true, so the caller's flag must be
		// assigned afterwards.
		this(parentShell, (String[]) null);
		this.addUrlField = addUrlField;
	}

	public ModuleDeploymentDialog(Shell parentShell, String[] initialUrls)
	{
		super(parentShell);
		this.addUrlField = ArrayUtil.isEmpty(initialUrls);
		this.initialUrls = initialUrls;

		this.dialogImage = ImageDecoratorUtil.getCompositeWizbanDescriptor(
				TitaniumUIPlugin.imageDescriptorFromPlugin("com.solroro.titanium.mobile.ui", MODULE_IMAGE)) //$NON-NLS-1$
				.createImage();
		setTitleImage(this.dialogImage);
	}

	/**
	 * Splits on commas without trimming, so "a, b" gives {"a", " b"}; returns an empty array when
	 * validate accepted nothing.
	 */
	public String[] getModulesUrls()
	{
		if (StringUtil.isEmpty(moduleUrl))
		{
			return ArrayUtil.NO_STRINGS;
		}
		return moduleUrl.split(",");
	}

	/**
	 * Before OK this needs createDialogArea to have run, since packagingControl is created there.
	 */
	public TitaniumModuleUpdaterUtil.DEPLOY_TARGET getDeployTarget()
	{
		if (this.deployTarget != null)
		{
			return this.deployTarget;
		}
		return this.packagingControl.getDeployTarget();
	}

	public IPath getTargetPath()
	{
		if (this.targetPath != null)
		{
			return this.targetPath;
		}
		return this.packagingControl.getOutputLocation();
	}

	@Override
	protected Control createContents(Composite parent)
	{
		// validate runs after the buttons exist so it can disable OK for empty input; the error
		// text is then cleared so the dialog does not open showing an error, while OK stays
		// disabled.
		Control control = super.createContents(parent);
		validate();
		setErrorMessage(null);
		return control;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		setDialogHelpAvailable(false);
		setTitle(Messages.ModuleDistributionDialog_title);

		// Create a composite to hold all controls.
		this.urlComposite = new Composite(dialogArea, SWT.NONE);
		urlComposite.setLayout(GridLayoutFactory.swtDefaults().numColumns(3).create());
		// exclude(!addUrlField) drops the URL row from the grid layout when URLs were supplied.
		this.urlComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).exclude(!addUrlField)
				.create());

		// URL text field.
		Label urlLabel = new Label(this.urlComposite, SWT.NONE);
		urlLabel.setText(StringUtil.makeFormLabel(Messages.ModuleDeploymentDialog_LBL_InstallFromURL));
		this.moduleUrlText = new Text(this.urlComposite, SWT.BORDER | SWT.SINGLE);
		if (!ArrayUtil.isEmpty(this.initialUrls))
		{
			// Joined with commas, e.g. {"a","b"} becomes "a,b", which getModulesUrls splits back
			// apart.
			this.moduleUrlText.setText(StringUtil.join(",", this.initialUrls)); //$NON-NLS-1$
		}
		this.moduleUrlText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validate();

			}
		});
		moduleUrlText.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
				.create());
		this.moduleUrlText.setFocus();

		// Browse button.
		this.browseButton = new Button(urlComposite, SWT.PUSH);
		this.browseButton.setText(StringUtil.ellipsify(CoreStrings.BROWSE));
		this.browseButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				browse();
			}
		});

		// Delivery type and location.
		packagingControl = new GenericMobileModulePackagingControl();
		// The control reads the same settings section; registering this dialog routes its status
		// changes to statusChanged.
		packagingControl.createContents(dialogArea, getDialogSettings());
		packagingControl.addListener(this);

		// The width hint is applied only when the area uses GridData.
		Object layoutData = dialogArea.getLayoutData();
		if (layoutData instanceof GridData)
		{
			((GridData) layoutData).widthHint = 300;
		}

		parent.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				if (dialogImage != null)
				{
					dialogImage.dispose();
					dialogImage = null;
				}
			}
		});

		return dialogArea;
	}

	@Override
	protected void okPressed()
	{
		// Captured before super.okPressed closes the dialog, because the getters must still answer
		// after the control is gone.
		this.targetPath = packagingControl.getOutputLocation();
		this.deployTarget = packagingControl.getDeployTarget();

		// save all settings
		this.settings.put("deployTarget", deployTarget.toString()); //$NON-NLS-1$

		// Only directory and project targets persist a location; other targets store just the
		// target name.
		if (TitaniumModuleUpdaterUtil.DEPLOY_TARGET.DIRECTORY.equals(deployTarget))
		{
			this.settings.put("deployDir", this.targetPath.toOSString()); //$NON-NLS-1$
		}
		else if (TitaniumModuleUpdaterUtil.DEPLOY_TARGET.PROJECT.equals(deployTarget))
		{
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			// The absolute path is made workspace-relative to find the project, e.g. root /ws and
			// target /ws/app give "app"; no member found stores an empty project name.
			IProject project = (IProject) root.findMember(targetPath.makeRelativeTo(root.getLocation()));
			if (project != null)
			{
				settings.put("deployProject", project.getName()); //$NON-NLS-1$
			}
			else
			{
				settings.put("deployProject", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		super.okPressed();
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.ModuleDistributionDialog_shellText);
	}

	/**
	 * Returns the plugin's section for this dialog, creating it on first use.
	 */
	protected IDialogSettings getDialogSettings()
	{
		if (this.settings == null)
		{
			IDialogSettings dialogSettings = TitaniumUIPlugin.getDefault().getDialogSettings();
			this.settings = dialogSettings.getSection(DIALOG_SETTING_KEY);
			if (this.settings == null)
			{
				this.settings = dialogSettings.addNewSection(DIALOG_SETTING_KEY);
			}
		}
		return this.settings;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.aptana.core.util.IStatusCollectorListener#statusChanged(org.eclipse.core.runtime.IStatus,
	 * org.eclipse.core.runtime.IStatus)
	 */
	public void statusChanged(IStatus oldStatus, IStatus newStatus)
	{
		// A null status counts as OK. On OK any informational text is shown and validate re-checks
		// the URL; on error OK is disabled directly, guarded because buttons may not exist yet.
		this.packagingStatus = newStatus;
		String message = (newStatus != null) ? newStatus.getMessage() : ""; //$NON-NLS-1$
		boolean isOK = newStatus == null || newStatus.isOK();

		setErrorMessage(isOK ? null : message);
		if (isOK)
		{
			if (!StringUtil.isEmpty(message))
			{
				setMessage(message);
			}
			validate();
		}
		else
		{
			Button okButton = getButton(IDialogConstants.OK_ID);
			if (okButton != null)
			{
				okButton.setEnabled(false);
			}
		}
	}

	/**
	 * A cancelled file dialog returns null and leaves the text unchanged; setText also fires the
	 * modify listener, so validate runs twice on success.
	 */
	private void browse()
	{
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		String path = dialog.open();
		if (!StringUtil.isEmpty(path))
		{

			this.moduleUrlText.setText(path);
			validate();
		}
	}

	private void validate()
	{
		// Reset first so a previously accepted URL never survives a failed check.
		this.moduleUrl = null;
		String url = this.moduleUrlText.getText();

		if (StringUtil.isEmpty(url))
		{
			setErrorMessage(Messages.ModuleDeploymentDialog_ERR_InvalidURL);
			updateButton();
			return;
		}

		// Validate URL
		try
		{
			// check to see if it's an actual URL
			new URL(url);

			this.moduleUrl = url;
		}
		catch (MalformedURLException e)
		{
			// maybe it's a local file path?
			File file = new File(url);
			// Text that is not a URL is tried as a local file, e.g. an existing /tmp/m.zip becomes
			// file:/tmp/m.zip.
			if (file.exists())
			{
				try
				{
					this.moduleUrl = file.toURI().toURL().toExternalForm();
				}
				catch (MalformedURLException e1)
				{
					// ignore; moduleUrl stays null and is reported below
				}
			}

			if (this.moduleUrl == null)
			{
				setErrorMessage(Messages.ModuleDeploymentDialog_ERR_InvalidURL);
				updateButton();
				return;
			}
		}
		// A valid URL does not clear an error still reported by the packaging control.
		setErrorMessage((packagingStatus == null || packagingStatus.isOK()) ? null : packagingStatus.getMessage());
		updateButton();
	}

	/**
	 * OK is enabled exactly when no error message is set; before the button bar exists this does
	 * nothing.
	 */
	private void updateButton()
	{
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null)
		{
			okButton.setEnabled(getErrorMessage() == null);
		}
	}

}
