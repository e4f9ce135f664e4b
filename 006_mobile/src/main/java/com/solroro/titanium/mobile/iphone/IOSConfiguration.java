package com.solroro.titanium.mobile.iphone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import com.aptana.core.util.StringUtil;
import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.ProvisioningProfile.ProvisioningProfileType;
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
		APP, IPA
	}

	/** Project attributes shared by all profile types: the launch attribute names of the output. */
	private static final String OUTPUT_FORMAT_ATTR = "output_format"; //$NON-NLS-1$
	private static final String OUTPUT_LOCATION_ATTR = "distribute_path"; //$NON-NLS-1$

	/** Recently used entries are stored one per line. */
	private static final String RECENT_SEPARATOR = "\n"; //$NON-NLS-1$

	private final TitaniumProject tiProject;
	private final ProvisioningProfileType profileType;
	private IOSInfo prereq;
	private List<ProvisioningProfile> profiles;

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
		String value = getIOSAttributeValue(OUTPUT_FORMAT_ATTR);
		for (OUTPUT_FORMAT format : OUTPUT_FORMAT.values())
		{
			if (format.name().equalsIgnoreCase(value))
			{
				return format;
			}
		}
		return null;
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
