/*
 * Adapts the certificate data reported by the Node.js CLI to the older key layout that IOSInfo
 * reads, and always reports that iTunes is present. convertToLegacyMap copies the development and
 * distribution certificate names and the "wwdr" entry. It also derives the iphone_dev and
 * iphone_dist flags, each true only when its name array has entries. A null input becomes an empty
 * map.
 */
package com.solroro.titanium.mobile.cli.nodejs;

import com.solroro.titanium.core.cli.IOSInfo;
import com.aptana.core.util.ArrayUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class NodeIOSInfo extends IOSInfo
{
	/**
	 * NodeIOSInfo
	 * 
	 * @param map
	 */
	@SuppressWarnings("unchecked")
	public NodeIOSInfo(Map<String, Object> map)
	{
		super(convertToLegacyMap(map));
	}

	private static Map<String, Object> convertToLegacyMap(Map<String, Object> map)
	{
		if (map == null)
		{
			return Collections.emptyMap();
		}
		Map<String, Object> iosCerts = (Map<String, Object>) map.get("iosCerts"); //$NON-NLS-1$
		Map<String, Object> returnMap = new HashMap<String, Object>();

		// The name arrays are stored under the legacy keys unchanged, and the flags below are
		// computed from those same arrays.
		Object[] distNames = (Object[]) iosCerts.get("distNames"); //$NON-NLS-1$
		returnMap.put("iphone_dist_name", distNames); //$NON-NLS-1$

		Object[] devNames = (Object[]) iosCerts.get("devNames"); //$NON-NLS-1$
		returnMap.put("iphone_dev_name", devNames); //$NON-NLS-1$

		returnMap.put("wwdr", iosCerts.get("wwdr")); //$NON-NLS-1$ //$NON-NLS-2$
		returnMap.put("iphone_dev", !ArrayUtil.isEmpty(devNames)); //$NON-NLS-1$
		returnMap.put("iphone_dist", !ArrayUtil.isEmpty(distNames));
		
		return returnMap;
	}

	/**
	 * hasITunes
	 * 
	 * @return
	 */
	@Override
	public boolean hasITunes()
	{
		return true;
	}
}
