/*
 * Wizard page shown when Node.js is needed. It lets the user either take the install option or
 * point to an existing Node.js path. createControl builds the option buttons and a path field
 * whose modify and selection listeners call validate. validate sets the page message, error and
 * completion, then refreshes the wizard buttons. getNextPage asks
 * isPasswordRequiredForNpmComponents, which reads the selected releases on the main update page,
 * whether a following page is needed. The wizard reads the user's choice through isInstallSelected
 * and getPreferencePath.
 */
package com.solroro.titanium.update.ui;

import com.solroro.titanium.update.TitaniumRelease;
import com.solroro.titanium.update.internal.TitaniumNPMRelease;
import com.aptana.core.IFilter;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.PlatformUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.WorkbenchBrowserUtil;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NodeJSInstallPage extends WizardPage
{
	private Button installBtn;
	private Button setPathBtn;
	private Text prefPathText;

	/**
	 * Starts complete because the install option is preselected, so the wizard buttons work before
	 * the user touches anything.
	 */
	protected NodeJSInstallPage(String pageName)
	{
		super(pageName);
		setPageComplete(true);
	}

	public void createControl(Composite parent)
	{
		setTitle(Messages.TitaniumUpdateDialog_NodeJsInstalPage_Title);

		Composite mainControl = new Composite(parent, SWT.NONE);
		mainControl.setLayout(new GridLayout(1, false));
		mainControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Link message = new Link(mainControl, SWT.WRAP);
		// The 300-pixel width hint makes the wrapping Link break its text instead of widening the
		// page to fit it.
		message.setLayoutData(GridDataFactory.swtDefaults().hint(300, SWT.DEFAULT).align(SWT.FILL, SWT.BEGINNING).create());
		message.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Every link in the message opens this same page, whichever anchor the user
				// clicks.
				WorkbenchBrowserUtil.launchExternalBrowser("http://docs.example/Installing+Node.js"); //$NON-NLS-1$
			}
		});

		Composite installOptions = new Group(mainControl, SWT.NONE);
		installOptions.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		installOptions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		installBtn = new Button(installOptions, SWT.RADIO);
		// Spanning both columns puts the install option on a row of its own in the two-column
		// group.
		GridData installBtnGridData = GridDataFactory.fillDefaults().span(2, 1).create();
		// The auto-install option is not offered on linux
		int setPathButtonStyle = SWT.RADIO;
		if (PlatformUtil.isLinux())
		{
			// On Linux the install button is excluded from layout, and the path option becomes a
			// checkbox so it can be toggled on and off by itself.
			installBtnGridData.exclude = true;
			setPathButtonStyle = SWT.CHECK;
		}
		installBtn.setLayoutData(installBtnGridData);

		// On Mac and Windows both radios share the installOptions parent, so SWT keeps them
		// mutually exclusive.
		setPathBtn = new Button(installOptions, setPathButtonStyle);
		setPathBtn.setText(StringUtil.makeFormLabel(Messages.TitaniumUpdateDialog_SetPathLabel));

		// The path text and browse button sit in one composite so they can be enabled and disabled
		// together.
		final Composite prefComposite = new Composite(installOptions, SWT.NONE);
		prefComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		prefComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		prefPathText = new Text(prefComposite, SWT.BORDER);
		prefPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button browsePath = new Button(prefComposite, SWT.NONE);
		browsePath.setText(Messages.NodeJSInstallPage_Browse_Button);
		GridData data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		// Uses the standard dialog button width unless the label needs more; with a 75-pixel
		// standard and a 40-pixel label, the width is 75.
		data.widthHint = Math.max(widthHint, browsePath.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		browsePath.setLayoutData(data);
		browsePath.addListener(SWT.MouseDown, new Listener()
		{
			public void handleEvent(Event event)
			{
				FileDialog d = new FileDialog(getShell());
				d.setText(Messages.NodeJSInstallPage_FileDialog_Title);
				String file = d.open();
				// A cancelled dialog returns null, and the current text is left as it is.
				if (file != null)
				{
					// Setting the text fires the modify listener, so the chosen path is validated
					// at once.
					prefPathText.setText(file);
				}
			}
		});

		prefPathText.addModifyListener(new ModifyListener()
		{

			@Override
			public void modifyText(ModifyEvent e)
			{
				validate();
			}
		});

		// The path button starts unselected, so the path field starts disabled.
		prefComposite.setEnabled(setPathBtn.getSelection());
		setPathBtn.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// SWT also sends this event when the radio is deselected by choosing install, so
				// the field is disabled again and the page is revalidated.
				prefComposite.setEnabled(setPathBtn.getSelection());
				validate();
			}
		});

		// Set default states and texts
		if (isMacOrWindows())
		{
			installBtn.setText(Messages.TitaniumUpdateDialog_InstallLabel);
			message.setText(MessageFormat.format(Messages.TitaniumUpdateDialog_NoNodeMsg, EclipseUtil.getStudioPrefix()));
		}
		else
		// linux
		{
			installBtn.setText(Messages.TitaniumUpdateDialog_ViewDocsLabel);
			message.setText(Messages.TitaniumUpdateDialog_NoNodeLinuxMsg);
		}
		// setSelection fires no selection event, so validate does not run here; setInstallMessage
		// below supplies the initial message instead.
		installBtn.setSelection(true);

		setControl(mainControl);
		setInstallMessage();
	}

	private void setInstallMessage()
	{
		if (PlatformUtil.isLinux())
		{
			setMessage(Messages.NodeJSInstallPage_Visit_NodeJS);
		}
		else
		{
			setMessage(MessageFormat.format(Messages.NodeJSInstallPage_InstallMessage, EclipseUtil.getStudioPrefix()));
		}
	}

	/**
	 * In path mode, an empty path gives no error but leaves the page incomplete, a path that
	 * exists completes it, and any other path shows an error. For example, /usr/bin/nod shows the
	 * error until the final e makes it an existing file. Outside path mode the page is always
	 * complete.
	 */
	private void validate()
	{
		if (setPathBtn.getSelection())
		{
			setMessage(Messages.NodeJSInstallPage_setPathMessage);
			if (StringUtil.isEmpty(prefPathText.getText()))
			{
				// Clearing the error here means an empty field shows no error before the user has
				// typed anything.
				setErrorMessage(null);
				setPageComplete(false);
			}
			else if (new File(prefPathText.getText()).exists())
			{
				setErrorMessage(null);
				setPageComplete(true);
			}
			else
			{
				setErrorMessage(Messages.NodeJSInstallPage_Invalid_Path_Error);
				setPageComplete(false);
			}
		}
		else
		{
			setInstallMessage();
			setErrorMessage(null);
			setPageComplete(true);
		}
		// Refreshes Next and Finish, because changing completion alone does not update them.
		getWizard().getContainer().updateButtons();
	}

	@Override
	public IWizardPage getNextPage()
	{
		// When setting the path, skip the next page if no password is needed or no path is given
		if (setPathBtn.getSelection()
				&& (!isPasswordRequiredForNpmComponents() || StringUtil.isEmpty(prefPathText.getText())))
		{
			// A null next page makes this the last page, so Next is disabled and Finish ends the
			// wizard here.
			return null;
		}
		return super.getNextPage();
	}

	public boolean isInstallSelected()
	{
		return installBtn.getSelection();
	}

	public String getPreferencePath()
	{
		// Returns an empty string whenever the path option is not selected, so an empty result
		// means no path was chosen.
		if (setPathBtn.getSelection())
		{
			return prefPathText.getText();
		}
		return ""; //$NON-NLS-1$
	}

	private boolean isMacOrWindows()
	{
		if (PlatformUtil.isMac() || PlatformUtil.isWindows())
		{
			return true;
		}
		return false;
	}

	/**
	 * Queries to see if we're going to be installing any modules via npm. If we are, we'll need password for sudo. Used
	 * to determine if we can skip password page and re-use the already provided credentials.
	 * 
	 * @return true if the sudo password is needed
	 */
	public boolean isPasswordRequiredForNpmComponents()
	{
		if (isInstallSelected())
		{
			// If we're going to install node.js, assume we'll need password!
			return true;
		}

		// Get the selected components from the main page of the update wizard
		TitaniumUpdatePage titaniumUpdatepage = (TitaniumUpdatePage) getWizard().getPage(
				Messages.TitaniumUpdateWizard_MainPage);
		// Only npm releases that report needing a password count; the result is null-checked below
		// to decide.
		TitaniumRelease release = CollectionsUtil.find(titaniumUpdatepage.getSelectedUpdates(),
				new IFilter<TitaniumRelease>()
				{

					public boolean include(TitaniumRelease item)
					{
						if (item instanceof TitaniumNPMRelease)
						{
							if (item.isPasswordRequired())
							{
								return true;
							}
						}
						return false;
					}
				});
		if (release != null)
		{
			return true; // we need password check
		}

		// no chosen modules are installed via npm
		return false;
	}
}
