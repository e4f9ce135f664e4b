package com.solroro.titanium.core.cli;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The iOS signing prerequisites of this machine, read from the map the SDK tools report (keys
 * "iphone_dev_name" and "iphone_dist_name": arrays of certificate names).
 */
public class IOSInfo
{
	private final Map<String, Object> map;

	public IOSInfo(Map<String, Object> map)
	{
		this.map = map;
	}

	public List<Certificate> getDevelopmentCertificates()
	{
		return getCertificates("iphone_dev_name", Certificate.DEVELOPMENT); //$NON-NLS-1$
	}

	public List<Certificate> getDistributionCertificates()
	{
		return getCertificates("iphone_dist_name", Certificate.DISTRIBUTION); //$NON-NLS-1$
	}

	/**
	 * Whether iTunes is available; false here, subclasses may know better.
	 */
	public boolean hasITunes()
	{
		return false;
	}

	private Object get(String key)
	{
		return map == null ? null : map.get(key);
	}

	private List<Certificate> getCertificates(String key, String type)
	{
		List<Certificate> certificates = new ArrayList<Certificate>();
		Object names = get(key);
		if (names instanceof Object[])
		{
			for (Object name : (Object[]) names)
			{
				certificates.add(new Certificate(String.valueOf(name), type));
			}
		}
		return certificates;
	}
}
