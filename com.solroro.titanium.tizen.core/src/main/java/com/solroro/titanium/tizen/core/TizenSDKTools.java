/*
 * Builds signing-tool arguments of the form --name=value for the keystore path, the certificate
 * path and the password. An empty argument falls back to the stored setting. The paths come from
 * plain preferences, checked in instance scope and then default scope, and the password comes from
 * Eclipse secure storage under the Tizen node.
 */
package com.solroro.titanium.tizen.core;

import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.StringUtil;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;

public class TizenSDKTools {

	private static String KEYSTORE_CERT = "--keystoreca={0}";
	private static String KEYSTORE = "--keystore={0}";
	private static String PASSWORD = "--password={0}";

	/**
	 * Returns an empty string when no password is stored or reading it fails. Failures are logged,
	 * not thrown.
	 */
	public static String getKeystorePassword() {

		String kp = "";

		try {
			ISecurePreferences prefs = SecurePreferencesFactory.getDefault()
					.node(ITizenPreferenceConstants.TIZEN_SECURE_PREF_NODE);
			kp = prefs.get(ITizenPreferenceConstants.TIZEN_KEYSTORE_PASSWORD,
					"");
		} catch (Exception e) {
			IdeLog.logError(TizenCorePlugin.getDefault(),
					"Failed to get the Tizen key-store password", e);
		}

		return kp;
	}

	private static String getStringPref(String n) {

		// Instance scope is checked before default scope, and an unset key yields an empty string.
		return Platform.getPreferencesService().getString(
				TizenCorePlugin.PLUGIN_ID, n, "",
				new IScopeContext[] { EclipseUtil.instanceScope(),
						EclipseUtil.defaultScope() });
	}

	public static String getKeystoreArgument(String ksPath) {

		if (StringUtil.isEmpty(ksPath)) {
			ksPath = getKeystorePath();
		}

		// The path is substituted for {0}, so "/k/a.p12" gives "--keystore=/k/a.p12".
		return MessageFormat.format(KEYSTORE, ksPath);
	}

	public static String getCertificateArgument(String cPath) {

		if (StringUtil.isEmpty(cPath)) {
			cPath = getCertificatePath();
		}

		return MessageFormat.format(KEYSTORE_CERT, cPath);
	}

	public static String getPasswordArgument(String pass) {

		if (StringUtil.isEmpty(pass)) {
			pass = getKeystorePassword();
		}

		// An empty argument, with nothing in secure storage, yields "--password=".
		return MessageFormat.format(PASSWORD, pass);
	}

	public static String getKeystorePath() {
		return getStringPref(ITizenPreferenceConstants.TIZEN_KEYSTORE_PATH);
	}

	public static String getCertificatePath() {
		return getStringPref(ITizenPreferenceConstants.TIZEN_CERTIFICATE_PATH);
	}
}
