/*
 * ModuleSelectionDialog lets the user pick modules from the collection given to the constructor,
 * built on Eclipse's filtered items selection dialog. fillContentProvider feeds every module to
 * the framework, the filter matches the typed pattern against module IDs, and the comparator
 * orders items by ID. Two instances of the nested label provider render each module: a short list
 * line with ID, platforms, type and an optional API version, and a details line listing all
 * available versions. Dialog settings are kept in a section named after this class.
 */
package com.solroro.titanium.ui.ide.tiappEditor;

import com.solroro.titanium.core.ITiModule;
import com.solroro.titanium.core.TitaniumConstants;
import com.solroro.titanium.ui.ide.TitaniumUIIDEPlugin;
import com.aptana.core.util.StringUtil;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;

/**
 * The dialog to select a module within a list.
 * <br>
 */
public class ModuleSelectionDialog extends FilteredItemsSelectionDialog
{

	/**
	 * The list of modules
	 */
	private Collection<ITiModule> modules;

	/**
	 * Create the dialog with single selection
	 * @param shell
	 * @param modules The list of modules
	 */
	public ModuleSelectionDialog(Shell shell, Collection<ITiModule> modules)
	{
		// Delegates with multi set to false, so only one module can be selected.
		this(shell, modules, false);
	}

	/**
	 * 
	 * @param shell
	 * @param modules
	 * @param multi indicates if we can have multiple selection
	 */
	public ModuleSelectionDialog(Shell shell, Collection<ITiModule> modules, boolean multi)
	{
		super(shell, multi);
		this.modules = modules;
		// The list shows the compact line per module, while the details panel uses the detailed
		// form with the full version set.
		setListLabelProvider(new ModuleLabelProvider(false));
		setDetailsLabelProvider(new ModuleLabelProvider(true));
		setHelpAvailable(false);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#createExtendedContentArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createExtendedContentArea(Composite parent)
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#getDialogSettings()
	 */
	@Override
	protected IDialogSettings getDialogSettings()
	{
		String sectionName = ModuleSelectionDialog.class.getCanonicalName();
		// The section is keyed by the canonical class name and added on first use, so later
		// openings read and write the same stored settings.
		IDialogSettings settings = TitaniumUIIDEPlugin.getDefault().getDialogSettings().getSection(sectionName);
		if (settings == null)
		{
			settings = TitaniumUIIDEPlugin.getDefault().getDialogSettings().addNewSection(sectionName);
		}
		return settings;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#validateItem(java
	 * .lang.Object)
	 */
	@Override
	protected IStatus validateItem(Object item)
	{
		// Every item is accepted, so no selection is ever rejected by validation.
		return Status.OK_STATUS;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#createFilter()
	 */
	@Override
	protected ItemsFilter createFilter()
	{
		return new ItemsFilter()
		{
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.ui.dialogs.FilteredItemsSelectionDialog.ItemsFilter#matchItem(java.lang.Object)
			 */
			public boolean matchItem(Object item)
			{
				// A blank or whitespace-only pattern matches every item; otherwise only the module
				// ID is tested, not the name returned by getElementName.
				if (item != null && getPattern().trim().length() != 0)
				{
					return patternMatcher.matches(((ITiModule) item).getID());
				}
				return true;
			}

			/*
			 * (non-Javadoc)
			 * @see org.eclipse.ui.dialogs.FilteredItemsSelectionDialog.ItemsFilter#isConsistentItem(java.lang.Object)
			 */
			public boolean isConsistentItem(Object item)
			{
				// Reporting every item as consistent lets the dialog narrow earlier matches when
				// the pattern is refined instead of refilling from the collection.
				return true;
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#getItemsComparator()
	 */
	protected Comparator getItemsComparator()
	{
		return new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				// Plain String ordering, which is case-sensitive: an ID "Zeta" sorts before
				// "alpha" because uppercase letters come first.
				return ((ITiModule) o1).getID().compareTo(((ITiModule) o2).getID());
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#fillContentProvider
	 * (org.eclipse.ui.dialogs.
	 * FilteredItemsSelectionDialog.AbstractContentProvider,
	 * org.eclipse.ui.dialogs.FilteredItemsSelectionDialog.ItemsFilter,
	 * org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void fillContentProvider(AbstractContentProvider contentProvider, ItemsFilter itemsFilter,
			IProgressMonitor progressMonitor) throws CoreException
	{
		for (ITiModule module : modules)
		{
			// The content provider applies itemsFilter as each module is added, so non-matching
			// modules never reach the list.
			contentProvider.add(module, itemsFilter);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#getElementName(java.lang.Object)
	 */
	public String getElementName(Object item)
	{
		// Returns the module name, while filtering and sorting work on the ID.
		return ((ITiModule) item).getName();
	}

	/**
	 * Label provider for the modules.<br>
	 * The detailed form lists the available versions of a module.
	 */
	private static class ModuleLabelProvider extends LabelProvider
	{
		private boolean isDetailed;

		public ModuleLabelProvider(boolean isDetailed)
		{
			this.isDetailed = isDetailed;
		}

		public Image getImage(Object element)
		{
			// Both the list and the details panel take their icon from ModulesTable.
			return ModulesTable.getModuleImage(element);
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
		 */
		public String getText(Object element)
		{
			if (element == null)
			{
				// Null yields an empty label and anything that is not a module falls back to its
				// toString.
				return ""; //$NON-NLS-1$
			}
			if (!(element instanceof ITiModule))
			{
				return element.toString();
			}
			ITiModule module = (ITiModule) element;
			if (isDetailed)
			{
				// Detailed information (contained in details panel)
				Set<String> allAvailableVersions = module.getAllAvailableVersions();
				return MessageFormat.format(
						Messages.ModuleSelectionDialog_versionsDescription, module.getID(), allAvailableVersions);
			}
			// This will appear in the list
			String apiVersion = module.getAPIVersion();
			Set<String> allAvailablePlatforms = module.getAllAvailablePlatforms();
			// remove returns true only when "iphone" was present, and then that entry is replaced
			// by the lowercased iOS name, so the list reads "ios"-style instead of "iphone".
			if (allAvailablePlatforms.remove("iphone")) { //$NON-NLS-1$
                allAvailablePlatforms.add(TitaniumConstants.IOS_NAME.toLowerCase());
            }
			// An empty or missing API version picks the message pattern without the API
			// placeholder, so no blank API field is shown.
			if (StringUtil.isEmpty(apiVersion))
			{
				return MessageFormat.format(
					Messages.ModuleSelectionDialog_moduleSelectionLineWithoutAPI, module.getID(), allAvailablePlatforms, module.getTypeString());
			}
			return MessageFormat.format(
				Messages.ModuleSelectionDialog_moduleSelectionLineWithAPI, module.getID(), allAvailablePlatforms, module.getTypeString(), apiVersion);
		}
	}
}
