package com.solroro.titanium.mobile.iphone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import com.aptana.core.util.StringUtil;
import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.ProvisioningProfile.ProvisioningProfileType;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.Certificate;
import com.solroro.titanium.core.cli.IOSInfo;

/**
 * iOS packaging settings of one project for one kind of provisioning profile. The signing choices
 * (certificate, profile UUID, its app id and name, the recently used ones) are kept as the
 * project's iPhone attributes, one set per profile type, so development and distribution settings
 * stay apart.
 */
public class IOSConfiguration
{
	/** The packaging output: an .app folder or an .ipa file. */
	public enum OUTPUT_FORMAT
	{
		APP, IPA;

		/** The format of that name (any case), or null. */
		public static OUTPUT_FORMAT getFormat(String name)
		{
			for (OUTPUT_FORMAT format : values())
			{
				if (format.name().equalsIgnoreCase(name))
				{
					return format;
				}
			}
			return null;
		}
	}

	/** Project attributes shared by all profile types: the launch attribute names of the output. */
	private static final String OUTPUT_FORMAT_ATTR = "output_format"; //$NON-NLS-1$
	private static final String OUTPUT_LOCATION_ATTR = "distribute_path"; //$NON-NLS-1$
	private static final String SDK_VERSION_ATTR = "sdk_version"; //$NON-NLS-1$
	private static final String KEYCHAIN_ATTR = "keychain"; //$NON-NLS-1$

	/** Recently used entries are stored one per line. */
	private static final String RECENT_SEPARATOR = "\n"; //$NON-NLS-1$

	private final TitaniumProject tiProject;
	private final ProvisioningProfileType profileType;
	private IOSInfo prereq;
	private List<ProvisioningProfile> profiles;
	private boolean outputRequired;
	private String mode = "run"; //$NON-NLS-1$
	private SDKEntity sdkVersion;
	private String keychain;
	/** Launch attributes of the contributed fields, kept beside the ones this class computes. */
	private final Map<String, Object> contributedAttributes = new HashMap<String, Object>();

	public IOSConfiguration(TitaniumProject tiProject, ProvisioningProfileType profileType)
	{
		this.tiProject = tiProject;
		this.profileType = profileType;
	}

	public TitaniumProject getTiProject()
	{
		return tiProject;
	}

	public IProject getProject()
	{
		return (tiProject == null) ? null : tiProject.getProject();
	}

	public ProvisioningProfileType getProfileType()
	{
		return profileType;
	}

	/**
	 * Runs the SDK tools' signing check again and keeps its result.
	 */
	public IOSInfo refreshPrereq()
	{
		prereq = IOSConfigurationHelper.runPackagePrereqCheck(getProject());
		return prereq;
	}

	/**
	 * The certificates that sign for this profile type: development certificates for development,
	 * distribution certificates for the other types. The signing check runs on first use.
	 */
	public List<Certificate> getCertificates()
	{
		if (prereq == null)
		{
			refreshPrereq();
		}
		return (profileType == ProvisioningProfileType.DEVELOPMENT) ? prereq.getDevelopmentCertificates() : prereq
				.getDistributionCertificates();
	}

	public boolean hasCert()
	{
		return !getCertificates().isEmpty();
	}

	/**
	 * The provisioning profiles of this type found on the machine, with the ones added by hand. The
	 * list is the configuration's own: callers may reorder and edit it.
	 */
	public List<ProvisioningProfile> getProfiles()
	{
		if (profiles == null)
		{
			updateProvisioningProfiles();
		}
		return profiles;
	}

	/**
	 * Reads the provisioning profiles of this type again.
	 */
	public void updateProvisioningProfiles()
	{
		profiles = IOSConfigurationHelper.getLocalProvisioningProfiles(profileType);
		if (tiProject == null)
		{
			return;
		}
		for (ProvisioningProfile profile : tiProject.getIPhoneProvisioningProfiles())
		{
			if (!containsUUID(profiles, profile.getUUID()))
			{
				profiles.add(profile);
			}
		}
	}

	public String getCertAttributeName()
	{
		return typeAttribute("certificate"); //$NON-NLS-1$
	}

	public String getUUIDAttributeName()
	{
		return typeAttribute("uuid"); //$NON-NLS-1$
	}

	public String getProfileAppIDAttributeName()
	{
		return typeAttribute("appid"); //$NON-NLS-1$
	}

	public String getProvisioningProfileAttributeName()
	{
		return typeAttribute("profile"); //$NON-NLS-1$
	}

	/**
	 * The project's iPhone attribute of that name, or null.
	 */
	public String getIOSAttributeValue(String name)
	{
		return (tiProject == null) ? null : tiProject.getIPhoneAttribute(name);
	}

	/**
	 * Stores the project's iPhone attribute of that name.
	 */
	public void setAttributeValue(String name, String value)
	{
		if (tiProject != null)
		{
			tiProject.setIPhoneAttribute(name, value);
		}
	}

	public void setCertificateAttributeValue(String value)
	{
		setAttributeValue(getCertAttributeName(), value);
	}

	public void setUUIDAttributeValue(String value)
	{
		setAttributeValue(getUUIDAttributeName(), value);
	}

	/**
	 * The certificate names used recently for this profile type, the latest first.
	 */
	public List<String> getRecentCertList()
	{
		return getRecentList(typeAttribute("recent_certificates")); //$NON-NLS-1$
	}

	/**
	 * The provisioning profiles used recently for this profile type, the latest first.
	 */
	public List<String> getRecentProfileList()
	{
		return getRecentList(typeAttribute("recent_profiles")); //$NON-NLS-1$
	}

	/**
	 * The stored output format, or null when none is stored.
	 */
	public OUTPUT_FORMAT getOutputFormat()
	{
		return OUTPUT_FORMAT.getFormat(getIOSAttributeValue(OUTPUT_FORMAT_ATTR));
	}

	public void setOutputFormat(OUTPUT_FORMAT format)
	{
		setAttributeValue(OUTPUT_FORMAT_ATTR, (format == null) ? null : format.name());
	}

	public void setOutputLocation(String location)
	{
		setAttributeValue(OUTPUT_LOCATION_ATTR, location);
	}

	public boolean isAdHoc()
	{
		return profileType == ProvisioningProfileType.ADHOC;
	}

	/** Ad hoc and App Store packaging; running on a device is development. */
	public boolean isDistribution()
	{
		return profileType != ProvisioningProfileType.DEVELOPMENT;
	}

	/** Whether the package is written to an output folder the user picks (ad hoc packaging). */
	public boolean isOutputRequired()
	{
		return outputRequired;
	}

	public void setOutputRequired(boolean outputRequired)
	{
		this.outputRequired = outputRequired;
	}

	/** The launch mode the device install runs in ("run", "debug" or "profile"); off means run. */
	public void setMode(String mode, boolean on)
	{
		this.mode = on ? mode : "run"; //$NON-NLS-1$
	}

	public boolean isDebugOnDevice()
	{
		return "debug".equals(mode); //$NON-NLS-1$
	}

	public IOSInfo getPrereq()
	{
		return prereq;
	}

	public String getUUIDAttributeValue()
	{
		return getIOSAttributeValue(getUUIDAttributeName());
	}

	public SDKEntity getSDKVersion()
	{
		return sdkVersion;
	}

	public void setSDKVersion(SDKEntity sdkVersion)
	{
		this.sdkVersion = sdkVersion;
	}

	public String getKeychain()
	{
		return keychain;
	}

	public void setKeychain(String keychain)
	{
		this.keychain = keychain;
	}

	/** Reads the provisioning profiles of this type installed on the machine. */
	public void loadLocalProvisioningProfiles()
	{
		profiles = IOSConfigurationHelper.getLocalProvisioningProfiles(profileType);
	}

	/** Keeps the SDK version and keychain with the project's other iPhone attributes. */
	public void saveSettings()
	{
		setAttributeValue(typeAttribute(SDK_VERSION_ATTR), (sdkVersion == null) ? null : sdkVersion.getVersion());
		setAttributeValue(typeAttribute(KEYCHAIN_ATTR), keychain);
	}

	/** Takes back the SDK version and keychain that saveSettings kept. */
	public void restoreSettings()
	{
		String version = getIOSAttributeValue(typeAttribute(SDK_VERSION_ATTR));
		if (version != null)
		{
			SDKEntity sdk = IOSSDKLocator.getInstance().findVersion(version);
			sdkVersion = (sdk == null) ? sdkVersion : sdk;
		}
		keychain = getIOSAttributeValue(typeAttribute(KEYCHAIN_ATTR));
	}

	/**
	 * The launch attributes of these settings, under the names the packaging and install commands
	 * read, with the contributed fields' attributes.
	 */
	public Map<String, Object> getAttributes()
	{
		Map<String, Object> attributes = new HashMap<String, Object>(contributedAttributes);
		if (tiProject != null)
		{
			attributes.put("ATTR_PROJECT_NAME", getProject().getName()); //$NON-NLS-1$
			attributes.put("appid", tiProject.getAppID()); //$NON-NLS-1$
		}
		putIfSet(attributes, SDK_VERSION_ATTR, (sdkVersion == null) ? null : sdkVersion.getVersion());
		putIfSet(attributes, "uuid", getUUIDAttributeValue()); //$NON-NLS-1$
		putIfSet(attributes, "certificate", getIOSAttributeValue(getCertAttributeName())); //$NON-NLS-1$
		putIfSet(attributes, KEYCHAIN_ATTR, keychain);
		if (isAdHoc() && outputRequired)
		{
			OUTPUT_FORMAT format = getOutputFormat();
			putIfSet(attributes, OUTPUT_FORMAT_ATTR, (format == null) ? null : format.name());
			putIfSet(attributes, OUTPUT_LOCATION_ATTR, getOutputLocation());
		}
		return attributes;
	}

	/** Keeps the attributes that contributed fields set, beside the computed ones. */
	public void applyAttributes(Map<String, Object> attributes)
	{
		Map<String, Object> computed = getAttributes();
		for (Map.Entry<String, Object> entry : attributes.entrySet())
		{
			if (!computed.containsKey(entry.getKey()) || contributedAttributes.containsKey(entry.getKey()))
			{
				contributedAttributes.put(entry.getKey(), entry.getValue());
			}
		}
	}

	private static void putIfSet(Map<String, Object> attributes, String name, String value)
	{
		if (!StringUtil.isEmpty(value))
		{
			attributes.put(name, value);
		}
	}

	/**
	 * The stored output folder, or null when none is stored.
	 */
	public String getOutputLocation()
	{
		return getIOSAttributeValue(OUTPUT_LOCATION_ATTR);
	}

	private String typeAttribute(String name)
	{
		return (profileType == null) ? name : profileType.value() + '.' + name;
	}

	private List<String> getRecentList(String attribute)
	{
		String value = getIOSAttributeValue(attribute);
		if (StringUtil.isEmpty(value))
		{
			return Collections.emptyList();
		}
		return new ArrayList<String>(Arrays.asList(value.split(RECENT_SEPARATOR)));
	}

	private static boolean containsUUID(List<ProvisioningProfile> profiles, String uuid)
	{
		for (ProvisioningProfile profile : profiles)
		{
			if (uuid != null && uuid.equals(profile.getUUID()))
			{
				return true;
			}
		}
		return false;
	}
}
