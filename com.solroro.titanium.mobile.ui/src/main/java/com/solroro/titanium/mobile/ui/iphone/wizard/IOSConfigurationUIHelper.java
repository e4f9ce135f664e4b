/*
 * Builds SWT controls for iOS build and distribution pages and fills the certificate, provisioning
 * profile and keychain combos from an IOSConfiguration. The link factories attach listeners that
 * open fixed pages through openBrowser. refreshCertificates and updateProvisioningSelect share one
 * static RecentListComparator. Each call loads that comparator with a recent list and a selected
 * value, sorts its entries, and inserts a dash separator row after the leading recent or selected
 * group. Both then write the chosen entry back into the configuration and return the separator
 * string, so callers can recognise that row.
 */
package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.Certificate;
import com.solroro.titanium.core.cli.IOSInfo;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.iphone.IOSConfiguration;
import com.solroro.titanium.mobile.iphone.IOSConfigurationHelper;
import com.solroro.titanium.mobile.ui.FieldStatusHelper;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.aptana.core.IMap;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.UIUtils;
import com.aptana.ui.util.WorkbenchBrowserUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class IOSConfigurationUIHelper
{

	/**
	 * The URL to Ios registration site.
	 */
	public static final String REGISTER_URL = "http://links.example/Apple+Register+URL"; //$NON-NLS-1$

	/**
	 * The URL to apple certificate site.
	 */
	public static final String CERTIFICATE_URL = "http://links.example/Apple+Certificate+URL"; //$NON-NLS-1$

	/**
	 * The URL to apple wwdr certificate site.
	 */
	public static final String WWDR_CERTIFICATE_URL = "http://links.example/Apple+WWDR+Certificate+URL"; //$NON-NLS-1$

	private static final String SIGN_UP_URL = "http://links.example/Apple+Signup+URL"; //$NON-NLS-1$
	private static final String DOWNLOAD_ITUNE_URL = "http://links.example/Apple+Download+iTunes+URL"; //$NON-NLS-1$

	/**
	 * Orders combo entries by their toString text: the selected value first, then entries found in
	 * the recent list in that list's order, then everything else in natural String order. Example:
	 * with recent list [B, A] and selected C, the entries A, B, C, D sort to C, B, A, D.
	 */
	private static class RecentListComparator implements Comparator<Object>
	{
		/**
		 * Holds copies of the recent names; setRecentList replaces the contents instead of keeping
		 * the caller's list.
		 */
		List<String> recentList = new ArrayList<String>();
		String selected;

		public int compare(Object o1, Object o2)
		{
			// indexOf yields -1 for names not in the recent list, and the branches below test for
			// that.
			int firstIndex = recentList.indexOf(o1.toString());
			int secondIndex = recentList.indexOf(o2.toString());

			// @formatter:off
			// o1 and o2 are the same -1 goes first
			// o1 is selected, goes first.
			// o2 is selected, goes second.
			// first is in list, second is not. First goes first
			// second is in list, first is not, second goes first
			// both are not in list, use normal compare
			// @formatter:on

			if (o1.toString().equals(selected))
			{
				return -1;
			}
			else if (o2.toString().equals(selected))
			{
				return 1;
			}
			else if (firstIndex > -1 && secondIndex > -1)
			{
				// Both entries are recent, so the one that appears earlier in the recent list goes
				// first.
				return new Integer(firstIndex).compareTo(new Integer(secondIndex));
			}
			else if (firstIndex > -1)
			{
				return -1;
			}
			else if (secondIndex > -1)
			{
				return 1;
			}
			else
			{
				// Neither entry is selected or recent, so they fall back to plain alphabetical
				// String order.
				return o1.toString().compareTo(o2.toString());
			}
		}

		public void setRecentList(List<String> recent)
		{
			recentList.clear();
			recentList.addAll(recent);
		}

		public void setSelectedValue(String selected)
		{
			this.selected = selected;
		};
	}

	/**
	 * The two refresh methods share this one instance, and each call sets its recent list (and
	 * possibly its selected value) just before sorting, so the sort depends on the last values
	 * set.
	 */
	private static RecentListComparator recentListComparator = new RecentListComparator();

	/**
	 * Creates a link that will take you to a WWDR intermediate certificate page.
	 * 
	 * @param parent
	 * @param layoutData
	 * @param label
	 *            - The label to be used for the control.
	 * @return link
	 */
	public static Link createWWDR(Composite parent, GridData layoutData, String label)
	{
		Link obtainWWDRIntermediateCertificateLink = new Link(parent, SWT.NONE);
		// A null label falls back to the default WWDR certificate message.
		obtainWWDRIntermediateCertificateLink.setText((label == null) ? Messages.IPhoneDistributePage_WWDRCertificateLabel
				: label);
		// Clicking anywhere in the link text opens the WWDR certificate page in the external
		// browser.
		obtainWWDRIntermediateCertificateLink.addSelectionListener(new SelectionAdapter()
		{

			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
			{
				openBrowser(WWDR_CERTIFICATE_URL);
			}

		});
		obtainWWDRIntermediateCertificateLink.setLayoutData(layoutData);
		return obtainWWDRIntermediateCertificateLink;
	}

	/**
	 * Creates download iTunes link
	 * 
	 * @param parent
	 * @param layoutData
	 * @return link
	 */
	public static Link createDownloadItunes(Composite parent, GridData layoutData)
	{
		Link downloadiTunesLink = new Link(parent, SWT.NONE);
		downloadiTunesLink.setLayoutData(layoutData);
		downloadiTunesLink.setText(Messages.IPhoneDistributePage_iTunesLabel);

		downloadiTunesLink.addSelectionListener(new SelectionAdapter()
		{
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
			{
				openBrowser(DOWNLOAD_ITUNE_URL);
			}
		});

		return downloadiTunesLink;
	}

	/**
	 * Creates sign up for iOS link
	 * 
	 * @param parent
	 * @param layoutData
	 * @param label
	 * @return link
	 */
	public static Link createSignUp(Composite parent, GridData layoutData, String label)
	{
		Link signupLink = new Link(parent, SWT.NONE);
		signupLink.setLayoutData(layoutData);
		signupLink.setText(label);
		signupLink.addSelectionListener(new SelectionAdapter()
		{

			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
			{
				openBrowser(SIGN_UP_URL);
			}

		});

		return signupLink;
	}

	/**
	 * Creates register device link
	 * 
	 * @param parent
	 * @param layoutData
	 * @param label
	 * @return link
	 */
	public static Link createRegisterDevice(Composite parent, GridData layoutData, String label)
	{
		Link registerDeviceLabel = new Link(parent, SWT.NONE);
		registerDeviceLabel.setText(label);
		registerDeviceLabel.setLayoutData(layoutData);
		registerDeviceLabel.addSelectionListener(new SelectionAdapter()
		{

			public void widgetSelected(SelectionEvent e)
			{

				openBrowser(REGISTER_URL);
			}
		});

		return registerDeviceLabel;
	}

	/**
	 * Creates obtain developer certificate link
	 * 
	 * @param parent
	 * @param layoutData
	 * @param label
	 * @return link
	 */
	public static Link createObtainCertificate(Composite parent, GridData layoutData, String label)
	{
		Link obtainCertificateLink = new Link(parent, SWT.NONE);
		obtainCertificateLink.setText(label);
		obtainCertificateLink.addSelectionListener(new SelectionAdapter()
		{

			public void widgetSelected(SelectionEvent e)
			{
				openBrowser(CERTIFICATE_URL);
			}
		});
		obtainCertificateLink.setLayoutData(layoutData);
		return obtainCertificateLink;
	}

	/**
	 * Creates obtain provisioning profile link
	 * 
	 * @param parent
	 * @param layoutData
	 * @param label
	 * @return link
	 */
	public static Link createObtainProvisioning(Composite parent, GridData layoutData, String label)
	{
		Link obtainProvisioningProfileLink = new Link(parent, SWT.NONE);
		obtainProvisioningProfileLink.setText(label);

		obtainProvisioningProfileLink.addSelectionListener(new SelectionAdapter()
		{

			public void widgetSelected(SelectionEvent e)
			{
				// Opens the same certificate page as createObtainCertificate, through openCertURL.
				openCertURL();
			}
		});
		obtainProvisioningProfileLink.setLayoutData(layoutData);
		return obtainProvisioningProfileLink;
	}

	public static Combo createOutputFormatCombo(Composite parent, SelectionListener selectionListener,
			IOSConfiguration configuration)
	{
		// Adds three controls to the parent in order: a status label, the form label and the
		// combo. The parent's layout must leave room for all three in a row.
		FieldStatusHelper.createStatusLabel(parent, true, true);
		Label typeLabel = new Label(parent, SWT.NONE);
		typeLabel.setText(StringUtil.makeFormLabel(Messages.IOSGeneralComponent_select_format_lbl));
		typeLabel.setLayoutData(GridDataFactory.swtDefaults().create());

		Combo typeCombo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
		// The item order matters: index 0 is IPA, which is the fallback when no format is stored.
		typeCombo.setItems(new String[] { IOSConfiguration.OUTPUT_FORMAT.IPA.toString(),
				IOSConfiguration.OUTPUT_FORMAT.APP.toString() });
		typeCombo.setLayoutData(GridDataFactory.fillDefaults().create());
		if (configuration != null)
		{
			IOSConfiguration.OUTPUT_FORMAT outputFormat = configuration.getOutputFormat();
			if (outputFormat != null)
			{
				typeCombo.setText(outputFormat.toString());
			}
		}
		// With a null configuration, a null format, or text that matches no item, the read-only
		// combo has no selection, so the first item (IPA) is selected.
		if (typeCombo.getSelectionIndex() < 0)
		{
			typeCombo.select(0);
		}
		typeCombo.addSelectionListener(selectionListener);
		return typeCombo;
	}

	/**
	 * Adds a form label to the parent, plus a two-column composite that holds the path text and a
	 * Browse button.
	 */
	public static Text createOutputLocationText(Composite parent, ModifyListener modifyListener,
			IOSConfiguration configuration)
	{
		Label locationLabel = new Label(parent, SWT.NONE);
		locationLabel.setText(StringUtil.makeFormLabel(Messages.IOSGeneralComponent_specify_location_lbl));

		Composite locationComp = new Composite(parent, SWT.NONE);
		locationComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		locationComp.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

		final Text locationText = new Text(locationComp, SWT.SINGLE | SWT.BORDER);
		locationText.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		if (configuration != null)
		{
			String outputLocation = configuration.getOutputLocation();
			if (!StringUtil.isEmpty(outputLocation))
			{
				locationText.setText(outputLocation);
			}
		}
		// The listener is added after the stored location is written, so the initial setText does
		// not send a modify event to it.
		locationText.addModifyListener(modifyListener);

		Button locationBrowse = new Button(locationComp, SWT.PUSH);
		locationBrowse.setText(StringUtil.ellipsify(JFaceResources.getString("openBrowse"))); //$NON-NLS-1$
		locationBrowse.addSelectionListener(new SelectionAdapter()
		{
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
			{
				DirectoryDialog dialog = new DirectoryDialog(UIUtils.getActiveShell(), SWT.NONE);
				String selectedLocation = dialog.open();
				// A cancelled dialog returns null, and the text is then left unchanged. When a
				// directory is picked, setText fires the modify listener like a typed edit.
				if (!StringUtil.isEmpty(selectedLocation))
				{
					locationText.setText(selectedLocation);
				}
			}
		});
		return locationText;
	}

	public static void openCertURL()
	{
		openBrowser(CERTIFICATE_URL);
	}

	/**
	 * Every link listener and openCertURL open their page through this method.
	 */
	protected static void openBrowser(String url)
	{
		WorkbenchBrowserUtil.launchExternalBrowser(url);
	}

	/**
	 * Lets the user pick a .mobileprovision file and loads it without checking its type against
	 * any configuration. Returns null when the dialog is cancelled or loading throws; the error is
	 * logged.
	 */
	public static ProvisioningProfile browseProvisioningProfile()
	{
		FileDialog dialog = new FileDialog(UIUtils.getActiveShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
		dialog.setFilterExtensions(new String[] { "*.mobileprovision" }); //$NON-NLS-1$
		String filePath = dialog.open();
		ProvisioningProfile profile = null;
		if (filePath != null)
		{
			try
			{
				profile = IOSConfigurationHelper.getLocalProvisioningProfile(filePath, null);
			}
			catch (CoreException e)
			{
				IdeLog.logError(MobileUIPlugin.getDefault(),
						MessageFormat.format("Error loading a provisioning profile from ''{0}''", filePath), e);
			}
		}
		return profile;
	}

	/**
	 * refreshCertificates
	 * @param json
	 * @param certCombo
	 */

	public static String refreshCertificates(IOSInfo json, final ComboViewer certCombo,
			final IOSConfiguration iosConfiguration)
	{
		// Stays empty when there is no project or no certificate, and that empty value is what the
		// method returns.
		String certSeparator = ""; //$NON-NLS-1$
		if (iosConfiguration.getTiProject() != null)
		{
			if (json == null)
			{
				// When the caller passes no info, the prerequisites are refreshed here before
				// certificates are read from the configuration.
				json = iosConfiguration.refreshPrereq();
			}
			boolean hasCert = iosConfiguration.hasCert();
			if (hasCert)
			{
				List<Certificate> certs = iosConfiguration.getCertificates();
				List<String> certNames = CollectionsUtil.map(certs, new IMap<Certificate, String>()
				{

					public String map(Certificate item)
					{
						return item.getName();
					}
				});
				// The separator is as wide as the longest certificate name, and at least one dash.
				// Example: the names "Dev A" (5 chars) and "Distribution X" (14 chars) give 14
				// dashes.
				int separatorLength = 1;
				for (String certName : certNames)
				{
					int length = certName.length();
					if (length > separatorLength)
					{
						separatorLength = length;
					}
				}
				StringBuilder separatorSB = new StringBuilder();
				for (int i = 0; i < separatorLength; i++)
				{
					separatorSB.append("-"); //$NON-NLS-1$
				}
				certSeparator = separatorSB.toString();
				String selectedValue = null;

				// With several certificates, the stored certificate attribute is the candidate. A
				// single certificate is chosen outright. With none, the value stays null.
				if (certNames.size() > 1)
				{
					selectedValue = iosConfiguration.getIOSAttributeValue(iosConfiguration.getCertAttributeName());
				}
				else if (certNames.size() == 1)
				{
					selectedValue = certNames.get(0);
				}

				recentListComparator.setRecentList(iosConfiguration.getRecentCertList());
				recentListComparator.setSelectedValue(selectedValue);
				// After sorting, the selected name (if present) leads, followed by the recent
				// certificates.
				Collections.sort(certNames, recentListComparator);

				//This happens when we have a cert value set, but its not valid
				if ((selectedValue == null || !certNames.contains(selectedValue)) && certNames.size() > 0)
				{
					selectedValue = certNames.get(0);
				}
				//If recent cert list has more than one entry, we add the separator; single recent certs are
				//automatically selected, and do not need a separator.
				if (iosConfiguration.getRecentCertList().size() > 1 && certNames.size() > 1)
				{
					// Counts the leading run of recent-or-selected names and inserts the separator
					// after it. Example: sorted [S, R1, R2, X, Y] with recent [R1, R2] and
					// selected S gives a count of 3 and the list [S, R1, R2, ----, X, Y]. If every
					// name matches, the separator ends up last.
					int matchingProfiles = 0;
					for (String name : certNames)
					{
						if (iosConfiguration.getRecentCertList().contains(name) || name.equals(selectedValue))
						{
							matchingProfiles++;
						}
						else
						{
							break;
						}
					}
					certNames.add(matchingProfiles, certSeparator);
				}
				//If selected value is NOT null (signaling there is a recent Item selected), we add the separator; single profiles
				//are automatically selected, and do not need a separator.
				else if (selectedValue != null && certNames.size() > 1)
				{
					// With at most one recent certificate but a selected value, only the first
					// entry (the selected one) sits above the separator.
					certNames.add(1, certSeparator);
				}

				// The separator is a plain string item in the combo input, so callers use the
				// returned separator to tell it apart from real certificates.
				certCombo.setInput(certNames);
				if (selectedValue != null)
				{

					// Writes the chosen certificate back to the configuration before selecting it,
					// so a fallback choice made above is stored too.
					iosConfiguration.setCertificateAttributeValue(selectedValue);
					certCombo.setSelection(new StructuredSelection(selectedValue));
				}
			}
		}
		else
		{
			// Without a project, the combo is emptied and the empty separator is returned.
			certCombo.setInput(Collections.EMPTY_LIST);
		}
		return certSeparator;
	}

	/**
	 * updateProvisioningSelect
	 * @param selectProvCombo
	 * @param iosConfiguration
	 * @param selectedUUID
	 */
	public static String updateProvisioningSelect(final ComboViewer selectProvCombo,
			final IOSConfiguration iosConfiguration, String selectedUUID)
	{
		String separator = ""; //$NON-NLS-1$
		if (iosConfiguration.getTiProject() != null)
		{

			// The profile list returned by getProfiles is edited in place below: invalid entries
			// are removed, the rest are sorted, and the separator is inserted.
			final List<String> recentProfileList = iosConfiguration.getRecentProfileList();
			final List<ProvisioningProfile> iPhoneProvisioningProfiles = iosConfiguration.getProfiles();

			List<ProvisioningProfile> invalidProfiles = new ArrayList<ProvisioningProfile>();
			ProvisioningProfile selectedProfile = null;
			// The width is taken from every profile's toString, including nameless profiles that
			// are removed afterwards. It is at least 1.
			int longestIndex = 1;
			for (ProvisioningProfile profile : iPhoneProvisioningProfiles)
			{
				final String profileName = profile.toString();
				// If several profiles share the requested UUID, the last one wins.
				if (selectedUUID != null && selectedUUID.equals(profile.getUUID()))
				{
					selectedProfile = profile;
				}
				if (profileName.length() > longestIndex)
				{
					longestIndex = profileName.length();
				}
				// Profiles without a name are collected here and removed after the loop, so the
				// list is not changed while it is being iterated.
				if (profile.getName() == null)
				{
					invalidProfiles.add(profile);
				}
			}

			iPhoneProvisioningProfiles.removeAll(invalidProfiles);

			if (selectedProfile != null)
			{
				// The comparator's selected value changes only when a profile matched the UUID.
				recentListComparator.setSelectedValue(selectedProfile.toString());
			}

			recentListComparator.setRecentList(recentProfileList);
			Collections.sort(iPhoneProvisioningProfiles, recentListComparator);

			//This happens when we have a profileID set, but its not valid
			if (selectedProfile == null && iPhoneProvisioningProfiles.size() > 0)
			{
				// With no UUID match, the first sorted profile becomes the selection and is
				// written to the configuration below.
				selectedProfile = iPhoneProvisioningProfiles.get(0);
			}

			//Generate the separator
			StringBuilder sb = new StringBuilder(longestIndex);
			for (int i = 0; i < longestIndex; i++)
			{
				sb.append("-"); //$NON-NLS-1$
			}
			final String provSeparator = sb.toString();
			separator = provSeparator;

			// A profile with all-null fields whose toString is the dash line, so it can sit in the
			// same typed list as real profiles and sort or print as the separator.
			ProvisioningProfile separatorProfile = new ProvisioningProfile(null, null, null, null, null)
			{
				@Override
				public String toString()
				{
					return provSeparator;
				};

			};

			//If recent profile list is NOT empty, we add the separator; single profiles
			//are automatically selected, and do not need a separator.
			if (iPhoneProvisioningProfiles.size() > 1 && recentProfileList.size() > 0)
			{
				int matchingProfiles = 0;
				for (ProvisioningProfile profile : iPhoneProvisioningProfiles)
				{
					// The selected profile is matched by identity, and recent entries by display
					// string, in the same way the comparator placed them at the top.
					if (recentProfileList.contains(profile.toString()) || profile == selectedProfile)
					{
						matchingProfiles++;
					}
					else
					{
						break;
					}
				}
				iPhoneProvisioningProfiles.add(matchingProfiles, separatorProfile);
			}
			//If selected value is NOT null (signaling there is a recent Item selected), we add the separator; single profiles
			//are automatically selected, and do not need a separator.
			else if (selectedProfile != null && iPhoneProvisioningProfiles.size() > 1)
			{
				iPhoneProvisioningProfiles.add(1, separatorProfile);
			}

			selectProvCombo.setInput(iPhoneProvisioningProfiles);
			if (selectedProfile != null)
			{
				// Selecting a profile also stores its UUID, app id and display string as
				// configuration attributes.
				selectProvCombo.setSelection(new StructuredSelection(selectedProfile));
				iosConfiguration.setUUIDAttributeValue(selectedProfile.getUUID());
				iosConfiguration.setAttributeValue(iosConfiguration.getProfileAppIDAttributeName(),
						selectedProfile.getAppid());
				iosConfiguration.setAttributeValue(iosConfiguration.getProvisioningProfileAttributeName(),
						selectedProfile.toString());
			}
		}
		else
		{
			// Without a project, the combo is emptied and the empty separator is returned.
			selectProvCombo.setInput(Collections.EMPTY_LIST);
		}
		return separator;
	}

	/**
	 * uploadIPhoneProvisioningProfile
	 * @param iosConfiguration
	 */
	public static ProvisioningProfile uploadIPhoneProvisioningProfile(final IOSConfiguration iosConfiguration)
	{

		FileDialog dialog = new FileDialog(UIUtils.getActiveShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
		dialog.setFilterExtensions(new String[] { "*.mobileprovision" }); //$NON-NLS-1$
		String filePath = dialog.open();
		TitaniumProject tiProject = iosConfiguration.getTiProject();
		// The configuration's expected profile type; a chosen file must match it.
		ProvisioningProfile.ProvisioningProfileType type = iosConfiguration.getProfileType();

		if (filePath != null)
		{
			try
			{
				ProvisioningProfile profile = IOSConfigurationHelper.getLocalProvisioningProfile(filePath, null);

				// An unreadable file or a profile of the wrong type shows an error dialog, and
				// null is returned.
				if (profile == null || !IOSConfigurationHelper.areProfileTypesEquals(type, profile.getType()))
				{
					MessageDialog.openError(UIUtils.getActiveShell(),
							Messages.IPhoneDistributePage_ProvisionError_Title,
							Messages.IPhoneDistributePage_ProvisionError_Message);

					return null;
				}
				//Make sure the returned profile is valid.
				if (profile != null && profile.getName() != null && profile.getAppid() != null)
				{
					// The profile is added to the project and its app id, UUID and display string
					// are stored as project attributes. updateProvisioningProfiles then reloads
					// the configuration's profile list so later combo refreshes include it.
					tiProject.addIPhoneProvisioningProfile(profile);

					tiProject.setIPhoneAttribute(iosConfiguration.getProfileAppIDAttributeName(), profile.getAppid());
					tiProject.setIPhoneAttribute(iosConfiguration.getUUIDAttributeName(), profile.getUUID());
					tiProject.setIPhoneAttribute(iosConfiguration.getProvisioningProfileAttributeName(),
							profile.toString());

					iosConfiguration.updateProvisioningProfiles();
					return profile;
				}
			}
			catch (CoreException e)
			{
				// Load failures are logged, and the method returns null.
				IdeLog.logError(MobilePlugin.getDefault(), e);

			}
		}
		return null;
	}

	/**
	 * @param selectKeychainCombo
	 * @param currentValue
	 * @param isKeychainAvailable
	 */
	public static void refreshKeychain(ComboViewer selectKeychainCombo, String currentValue,
			boolean isKeychainAvailable)
	{
		// An empty value means the current combo text is kept, so a refresh preserves the user's
		// choice.
		if (StringUtil.isEmpty(currentValue))
		{
			currentValue = selectKeychainCombo.getCombo().getText();
		}

		List<String> availableKeychains = new ArrayList<String>();
		// The system settings entry is always first and is the only entry when keychains are
		// unavailable.
		availableKeychains.add(Messages.IOSConfigurationUIHelper_UseSystemSettings_Label);
		if (isKeychainAvailable)
		{
			CollectionsUtil.addToList(availableKeychains, IOSConfigurationHelper.getKeyChains());
		}

		selectKeychainCombo.setInput(availableKeychains);
		// Falls back to the system settings entry when keychains are unavailable or the current
		// value is not among the listed keychains.
		if (!isKeychainAvailable || !availableKeychains.contains(currentValue))
		{
			currentValue = Messages.IOSConfigurationUIHelper_UseSystemSettings_Label;
		}
		selectKeychainCombo.setSelection(new StructuredSelection(currentValue));
		// The combo stays visible but is disabled when keychains are unavailable, leaving the
		// system settings entry selected.
		selectKeychainCombo.getCombo().setEnabled(isKeychainAvailable);
	}

}
