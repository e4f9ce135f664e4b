package com.solroro.titanium.ui.tiappeditor;

import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This class loads the available TiApp section contributors and provides them upon request
 */
public class TiAppSectionContributionManager {
	
	/**
	 * The default priority of a contribution. Contributors with a higher priority are ordered first.
	 */
	public static final int DEFAULT_PRIORITY = 10;

	private static final String EXTENSION_POINT_NAME = "tiappSectionsContributors"; //$NON-NLS-1$
	private static final String EXTENSION_NAME = "contributor"; //$NON-NLS-1$
	
	// Contributor attributes
	/**
	 * The attribute that designates the section ID that is being contributed.
	 */
	public static final String SECTION_ID_ATTR = "sectionID";
	private static final String PRIORITY_ATTR = "priority";
	private static final String IS_APPENDING_ATTR = "isAppending";
	private static final String CLASS_ATTR = "class";
	
	/**
	 * A TiApp section contributor descriptor. The main purpose of this class is to wrap the contributor's priority and
	 * supply it to the {@link Set#add(Object)} method so the contributions will be in the right order.
	 */
	private class SectionContributorDescriptor implements Comparable<SectionContributorDescriptor> {
		private IConfigurationElement element;
		private int priority;
		private boolean isAppending;
		private int order;
		
		/**
		 * @param element
		 */
		SectionContributorDescriptor(IConfigurationElement element) {
			this.element = element;
			this.order = descriptorCount++;
			try {
				// A missing attribute makes parseInt throw NumberFormatException, as a non-numeric
				// one does. Either way the default priority is used.
				this.priority = Integer.parseInt(element.getAttribute(PRIORITY_ATTR));
			}
			catch(NumberFormatException e) {
				IdeLog.logWarning(TitaniumUIPlugin.getDefault(), 
					"Failed parsing a TiApp contributor priority. Using the default priority.");
				this.priority = DEFAULT_PRIORITY;
			}
			// A missing value, or anything other than "true" in any case, gives false.
			this.isAppending = Boolean.parseBoolean(element.getAttribute(IS_APPENDING_ATTR));
		}
		
		/**
		 * @return SectionContributor
		 * @throws CoreException
		 */
		ITiAppSectionContributor newContributor() throws CoreException {
			ITiAppSectionContributor contributor =  
				(ITiAppSectionContributor)element.createExecutableExtension(CLASS_ATTR);
			
			return contributor;
		}
		
		boolean isAppending() {
			return isAppending;
		}
		
		/*
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		public int compareTo(SectionContributorDescriptor other) {
			// This sorts by descending priority. For example, 20 against 10 gives 10 - 20 = -10,
			// so the priority 20 descriptor comes first.
			int value = other.priority - this.priority;
			
			// In case they are equal, compare if they are appending contributors
			if(value == 0) {
				// On equal priority, appending descriptors sort before non-appending ones. The
				// TreeSet treats a result of 0 as a duplicate, so descriptors with the same
				// priority and appending flag are ordered by their registration order.
				value = (this.isAppending ? 0 : 1) - (other.isAppending ? 0 : 1);
				if(value == 0) {
					value = this.order - other.order;
				}
			}
			return value;
		}
	}
	
	private static final ITiAppSectionContributor[] EMPTY_CONTRIBUTORS = new ITiAppSectionContributor[0];
	private static TiAppSectionContributionManager instance;
	private Map<String, Set<SectionContributorDescriptor>> contributors;
	private int descriptorCount;
	
	/**
	 * getInstance
	 * @return
	 */
	public static TiAppSectionContributionManager getInstance() {
		// The first call builds the instance, and the extension registry is read only at that
		// point.
		if(instance == null) {
			instance = new TiAppSectionContributionManager();
		}
		return instance;
	}

	/**
	 * @param sectionID
	 * @return
	 */
	public static ITiAppSectionContributor[] getContributors(String sectionID) {
		Set<SectionContributorDescriptor> set = getInstance().contributors.get(sectionID);
		// An unknown section ID yields the shared empty array. A null ID matches contributions
		// that have no sectionID attribute, since the HashMap stores them under a null key.
		if(CollectionsUtil.isEmpty(set)) {
			return EMPTY_CONTRIBUTORS;
		}
		
		// Create the list of contributors. The first/primary contributor is the one with the highest priority, thus it
		// is located first in the list. If a contributor should be appended to the primary contributor, it is added to
		// the list right after it.
		List<ITiAppSectionContributor> contributors = new ArrayList<ITiAppSectionContributor>(set.size());
		Iterator<SectionContributorDescriptor> contributorsIterator = set.iterator();
	
		// Load the first/primary contributor
		SectionContributorDescriptor topContributor = contributorsIterator.next();
		try {
			contributors.add(topContributor.newContributor());
		}
		catch (CoreException e) {
			// A contributor that fails to instantiate is logged and skipped, so the result may be
			// shorter than expected, even empty.
			IdeLog.logError(TitaniumUIPlugin.getDefault(), 
					"Error adding the main TiApp section contributor for " + sectionID, e);
		}

		// If the primary contributor is marked for appending, check if we can add other contributors in case they
		// are also marked for appending...
		if(topContributor.isAppending) {
			while(contributorsIterator.hasNext()) {
				SectionContributorDescriptor next = contributorsIterator.next();
				// Appending contributors are taken in sorted order up to the first non-appending
				// one. For example, with (20, appending), (10, appending), (10, not), (5,
				// appending), only the first two are returned.
				if(!next.isAppending()) {
					// ...A none-appending contributor was found. Stop the loop
					break;
				}
				else {
					try {
						contributors.add(next.newContributor());
					}
					catch (CoreException e) {
						IdeLog.logError(TitaniumUIPlugin.getDefault(), 
							"Error adding a TiApp section contributor for " + sectionID, e);					
					}
				}
			}
		}
		return contributors.toArray(new ITiAppSectionContributor[contributors.size()]);
	}
	
	private TiAppSectionContributionManager() {
		loadContributors();
	}

	private void loadContributors() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = 
			registry.getConfigurationElementsFor("com.solroro.titanium.ui", EXTENSION_POINT_NAME);
		contributors = new HashMap<String, Set<SectionContributorDescriptor>>();
		for (IConfigurationElement element : elements) {
			// Only "contributor" elements are registered; other element names are ignored.
			if (EXTENSION_NAME.equals(element.getName())) {
				String sectionID = element.getAttribute(SECTION_ID_ATTR);
				Set<SectionContributorDescriptor> descriptors = contributors.get(sectionID);
				if (descriptors == null) {
					// A TreeSet keeps each section's descriptors in compareTo order, which
					// getContributors relies on.
					descriptors = new TreeSet<SectionContributorDescriptor>();
					contributors.put(sectionID, descriptors);
				}
				descriptors.add(new SectionContributorDescriptor(element));
			}
		}
	}
}
