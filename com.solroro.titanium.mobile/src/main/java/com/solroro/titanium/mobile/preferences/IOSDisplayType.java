/*
 * Lists iOS display modes, each pairing a localized label with the command-line flags it adds:
 * none, one or two.
 */
package com.solroro.titanium.mobile.preferences;

import com.aptana.core.util.CollectionsUtil;

import java.util.ArrayList;
import java.util.List;

public enum IOSDisplayType {
	NON_RETINA(Messages.IOSDisplayType_NonRetina, new ArrayList<String>()),
	RETINA(Messages.IOSDisplayType_Retina, CollectionsUtil.newList("--retina")), //$NON-NLS-1$
	RETINA_TALL(Messages.IOSDisplayType_RetinaTall, CollectionsUtil.newList("--retina", "--tall")); //$NON-NLS-1$ //$NON-NLS-2$

	private IOSDisplayType(String name, List<String> args) {
		this.name = name;
		this.cliArgs = args;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Returns a copy so callers can change it without altering the shared constant.
	 */
	public List<String> getCLIArgs() {
		return new ArrayList<String>(cliArgs);
	}

	private String name;
	private List<String> cliArgs;
}
