package com.solroro.titanium.mobile.android;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.mobile.PlatformPackageConfiguration;

/**
 * The settings of an Android distribution: the project, the Android SDK, the keystore that signs
 * the package and the folder it is written to. As attributes they carry the names of the packager
 * launch configuration's attributes; other attributes (those of contributors) are kept as they are.
 */
public class AndroidDistributionConfiguration extends PlatformPackageConfiguration
{
	private static final String PROJECT = "ATTR_PROJECT_NAME"; //$NON-NLS-1$
	private static final String SDK_VERSION = "sdk_version"; //$NON-NLS-1$
	private static final String ABI = "abi"; //$NON-NLS-1$
	private static final String KEYSTORE = "keystore_path"; //$NON-NLS-1$
	private static final String PASSWORD = "keystore_password"; //$NON-NLS-1$
	private static final String ALIAS = "keystore_alias"; //$NON-NLS-1$
	private static final String LOCATION = "distribute_path"; //$NON-NLS-1$

	private String keystoreLocation;
	private String keystorePassword;
	private String keystoreAlias;
	private final Map<String, Object> otherAttributes = new HashMap<String, Object>();

	public AndroidDistributionConfiguration(IProject project)
	{
		super(project);
	}

	public SDKEntity getSdkEntity()
	{
		return getSDKEntity();
	}

	public void setSdkEntity(SDKEntity sdk)
	{
		setSDKEntity(sdk);
	}

	public String getKeystoreLocation()
	{
		return keystoreLocation;
	}

	public void setKeystoreLocation(String keystoreLocation)
	{
		this.keystoreLocation = keystoreLocation;
	}

	public String getKeystorePassword()
	{
		return keystorePassword;
	}

	public void setKeystorePassword(String keystorePassword)
	{
		this.keystorePassword = keystorePassword;
	}

	public String getKeystoreAlias()
	{
		return keystoreAlias;
	}

	public void setKeystoreAlias(String keystoreAlias)
	{
		this.keystoreAlias = keystoreAlias;
	}

	/**
	 * The settings as launch configuration attributes.
	 */
	public Map<String, Object> getAttributes()
	{
		Map<String, Object> attributes = new HashMap<String, Object>(otherAttributes);
		IProject project = getProject();
		attributes.put(PROJECT, (project == null) ? null : project.getName());
		SDKEntity sdk = getSDKEntity();
		attributes.put(SDK_VERSION, (sdk == null) ? null : sdk.getVersion());
		attributes.put(ABI, (sdk instanceof AndroidSDKEntity) ? ((AndroidSDKEntity) sdk).getABI() : null);
		attributes.put(KEYSTORE, keystoreLocation);
		attributes.put(PASSWORD, keystorePassword);
		attributes.put(ALIAS, keystoreAlias);
		attributes.put(LOCATION, getDistributionLocation());
		return attributes;
	}

	/**
	 * Takes the settings from launch configuration attributes; an Android SDK is looked up by its
	 * version and ABI.
	 */
	public void applyAttributes(Map<String, Object> attributes)
	{
		Map<String, Object> others = new HashMap<String, Object>(attributes);
		for (String key : new String[] { PROJECT, SDK_VERSION, ABI, KEYSTORE, PASSWORD, ALIAS, LOCATION })
		{
			others.remove(key);
		}
		otherAttributes.clear();
		otherAttributes.putAll(others);
		Object version = attributes.get(SDK_VERSION);
		if (version != null)
		{
			SDKEntity sdk = AndroidSDKLocator.getInstance().findVersion(version.toString(),
					(String) attributes.get(ABI));
			if (sdk != null)
			{
				setSDKEntity(sdk);
			}
		}
		keystoreLocation = (String) attributes.get(KEYSTORE);
		keystorePassword = (String) attributes.get(PASSWORD);
		keystoreAlias = (String) attributes.get(ALIAS);
		setDistributionLocation((String) attributes.get(LOCATION));
	}
}
