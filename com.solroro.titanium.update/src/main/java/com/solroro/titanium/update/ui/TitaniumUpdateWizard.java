package com.solroro.titanium.update.ui;

import com.solroro.titanium.update.TitaniumRelease;
import com.solroro.titanium.update.TitaniumSDKUpdater;
import com.solroro.titanium.update.TitaniumUpdatePlugin;
import com.solroro.titanium.update.internal.TitaniumNodeRelease;
import com.aptana.core.IFilter;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.PlatformUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.js.core.JSCorePlugin;
import com.aptana.ui.SudoManager;
import com.aptana.ui.util.ImageDecoratorUtil;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * Simply serves to tie together the pages used to complete the Titanium SDK update operation.
 * @see TitaniumUpdatePage
 */
public class TitaniumUpdateWizard extends Wizard
{

	/**
	 * Picks the releases whose install needs an administrator password.
	 */
	private final class PasswordRequiredUpdatesFilter implements IFilter<TitaniumRelease>
	{
		@Override
		public boolean include(TitaniumRelease item)
		{
			return item.isPasswordRequired();
		}
	}

	private TitaniumUpdatePage titaniumUpdatePage;
	private NodeJSInstallPage nodeJsPage;
	private boolean isPasswordRequired;
	private List<TitaniumRelease> selectedUpdates;
	/**
	 * Index of the node.js release in selectedUpdates, or -1 when none is to be installed from
	 * here.
	 */
	private int nodeJsReleaseIndex;
	private SudoManager sudoManager;
	private List<TitaniumRelease> availableUpdates;

	/**
	 * TitaniumUpdateWizard
	 */
	public TitaniumUpdateWizard(List<TitaniumRelease> availableUpdates)
	{
		this.availableUpdates = availableUpdates;
		setDefaultPageImageDescriptor(ImageDecoratorUtil.getCompositeWizbanDescriptor(TitaniumUpdatePlugin
				.imageDescriptorFromPlugin("com.solroro.titanium.update", "icons/wizban/titanium.png"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void addPages()
	{
		titaniumUpdatePage = new TitaniumUpdatePage(Messages.TitaniumUpdateWizard_MainPage, availableUpdates);
		addPage(titaniumUpdatePage);

		nodeJsPage = new NodeJSInstallPage(Messages.TitaniumUpdateWizard_NodeJsPage);
		addPage(nodeJsPage);

		super.addPages();
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page)
	{
		// The selection, password need and node.js index are recomputed on every call, since the
		// user may go back and change the checks. Every other page returns null, which makes the
		// node.js page the last one.
		if (page instanceof TitaniumUpdatePage)
		{
			isPasswordRequired = false;
			boolean isNodeJsPage = false;
			nodeJsReleaseIndex = -1;
			selectedUpdates = ((TitaniumUpdatePage) page).getSelectedUpdates();
			if (selectedUpdates != null)
			{
				for (TitaniumRelease update : selectedUpdates)
				{
					if (update instanceof TitaniumNodeRelease && !JSCorePlugin.getDefault().getNodeJSService().isInstalled())
					{
						nodeJsReleaseIndex = selectedUpdates.indexOf(update);
						isNodeJsPage = true;
					}
					if (update.isPasswordRequired())
					{
						isPasswordRequired = true;
					}
				}
				if (isNodeJsPage)
				{
					return nodeJsPage;
				}
			}
		}
		return null;
	}

	@Override
	public boolean canFinish()
	{
		IWizardPage currentPage = getContainer().getCurrentPage();
		// Finish is enabled only on the last page, and only when that page is complete.
		if (currentPage.getNextPage() == null && currentPage.isPageComplete())
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean performFinish()
	{
		// Stays empty on Windows or when no password is needed.
		char[] password = "".toCharArray(); //$NON-NLS-1$

		IWizardPage currentPage = getContainer().getCurrentPage();
		if (currentPage.isPageComplete())
		{
			if (!isValidNodeJsPage())
			{
				return false;
			}
			
			// Add the node.js install path into the preferences if defined
			handleNodeJsInstallation();
			
			// We don't do sudo on Windows, so just skip this step if we are on Windows.
			if (!PlatformUtil.isWindows())
			{
				// When the node.js page is not installing node.js, a password is needed only if
				// its npm components require one.
				if (isPasswordRequired && currentPage instanceof NodeJSInstallPage)
				{
					NodeJSInstallPage nodeJSPage = (NodeJSInstallPage) currentPage;
					if (!nodeJSPage.isInstallSelected())
					{
						boolean isPasswordRequiredForNpm = nodeJSPage.isPasswordRequiredForNpmComponents();
						if (!isPasswordRequiredForNpm)
						{
							isPasswordRequired = false;
						}
					}
				}

				try
				{
					if (isPasswordRequired)
					{
						sudoManager = new SudoManager();
						password = sudoManager.getPassword();

						// An empty password from the prompt ends finish with false and leaves the
						// wizard open.
						if (password.length == 0)
						{
							return false;
						}
					}
				}
				catch (CoreException e)
				{
					// No password could be obtained, so hand the password-required updates over separately
					List<TitaniumRelease> passwordRequiredUpates = CollectionsUtil.filter(selectedUpdates, new PasswordRequiredUpdatesFilter());
					// selectedUpdates is changed in place. The password-required releases are
					// handed to the updater as a separate list together with the empty password.
					selectedUpdates.removeAll(passwordRequiredUpates);
					IStatus status = TitaniumSDKUpdater.getInstance().update(selectedUpdates, passwordRequiredUpates, password,
							false);

					// The update counts as done if it succeeded or only reported info
					if (status.isOK() || status.matches(IStatus.INFO))
					{
						return true;
					}
					return false;
				}
			}
			IStatus status = TitaniumSDKUpdater.getInstance().update(selectedUpdates, password, false);

			// The update counts as done if it succeeded or only reported info
			if (status.isOK() || status.matches(IStatus.INFO))
			{
				return true;
			}
			return false;
		}

		return false;
	}

	/**
	 * Returns a list of the selected <code>TitaniumRelease</code>s to be installed
	 * 
	 * @return
	 */
	public List<TitaniumRelease> getSelectedUpdates()
	{
		return selectedUpdates;
	}

	/**
	 * Checks that, when the node.js page is shown, either the install is selected or a node.js path has been given
	 * 
	 * @return
	 */
	public boolean isValidNodeJsPage()
	{
		// Only the node.js page can fail this check. Without install selected, it needs a
		// non-empty node.js path.
		IWizardPage currentPage = getContainer().getCurrentPage();
		if (currentPage instanceof NodeJSInstallPage)
		{
			boolean installSelected = ((NodeJSInstallPage) currentPage).isInstallSelected();
			if (!installSelected)
			{
				String preferencePath = ((NodeJSInstallPage) currentPage).getPreferencePath();
				if (StringUtil.isEmpty(preferencePath))
				{
					return false;
				}
			}
		}
		return true;
	}
	
	private void handleNodeJsInstallation()
	{
		boolean installSelected = nodeJsPage.isInstallSelected();
		boolean isLinux = PlatformUtil.isLinux();
		// Remove the node.js release from the list to install if we are not installing from this page, or
		// we are on linux
		if (nodeJsReleaseIndex != -1 && (!installSelected || isLinux))
		{
			// This removes by index, not by element. Resetting the index to -1 keeps a second call
			// from removing a different entry.
			getSelectedUpdates().remove(nodeJsReleaseIndex);
			nodeJsReleaseIndex = -1;
		}

		String preferencePath = nodeJsPage.getPreferencePath();
		if (!StringUtil.isEmpty(preferencePath))
		{
			// The path goes into instance-scope preferences under the nodejs_path key.
			EclipseUtil.instanceScope().getNode("com.solroro.titanium.nodejs.core").put("nodejs_path", preferencePath); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
