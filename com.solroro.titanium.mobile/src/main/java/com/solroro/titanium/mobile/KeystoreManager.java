package com.solroro.titanium.mobile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The keystores the user knows of (kept in the KEYSTORES instance preference, one path after
 * another), and new keystores made with the JDK's keytool.
 */
public class KeystoreManager
{
	public enum EncryptionType
	{
		RSA_1024("RSA", "1024"), RSA_2048("RSA", "2048"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		private final String algorithm;
		private final String size;

		private EncryptionType(String algorithm, String size)
		{
			this.algorithm = algorithm;
			this.size = size;
		}
	}

	private static final String KEYSTORES = "KEYSTORES"; //$NON-NLS-1$

	/** keytool from the PATH, else from the running Java; null when there is none. */
	public static IPath getKeytoolPath()
	{
		List<String> dirs = new ArrayList<String>();
		for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			dirs.add(dir);
		}
		dirs.add(System.getProperty("java.home") + File.separator + "bin"); //$NON-NLS-1$ //$NON-NLS-2$
		for (String dir : dirs)
		{
			for (String name : new String[] { "keytool", "keytool.exe" }) //$NON-NLS-1$ //$NON-NLS-2$
			{
				File file = new File(dir, name);
				if (file.isFile() && file.canExecute())
				{
					return Path.fromOSString(file.getAbsolutePath());
				}
			}
		}
		return null;
	}

	public Collection<IPath> getKeystores()
	{
		List<IPath> keystores = new ArrayList<IPath>();
		for (String path : getPreferences().get(KEYSTORES, "").split(File.pathSeparator)) //$NON-NLS-1$
		{
			if (path.length() > 0)
			{
				keystores.add(Path.fromOSString(path));
			}
		}
		return keystores;
	}

	/** Lists an existing keystore file; a path already listed or not a file is refused. */
	public IStatus add(IPath keystore)
	{
		Collection<IPath> keystores = getKeystores();
		if (!keystore.toFile().isFile())
		{
			return new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID, "Not a keystore file: " + keystore.toOSString()); //$NON-NLS-1$
		}
		if (keystores.contains(keystore))
		{
			return new Status(IStatus.INFO, MobilePlugin.PLUGIN_ID, "Already listed: " + keystore.toOSString()); //$NON-NLS-1$
		}
		keystores.add(keystore);
		save(keystores);
		return Status.OK_STATUS;
	}

	public void remove(IPath keystore)
	{
		Collection<IPath> keystores = getKeystores();
		if (keystores.remove(keystore))
		{
			save(keystores);
		}
	}

	/**
	 * Makes a keystore with one key pair by running keytool, and lists it. The error status carries
	 * keytool's output; when there is no keytool its message is null.
	 */
	public IStatus createKeystore(EncryptionType type, String location, String password, String alias,
			String validity, String commonName, String organizationUnit, String organization, String locality,
			String state, String country)
	{
		IPath keytool = getKeytoolPath();
		if (keytool == null)
		{
			return new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID, null)
			{
				@Override
				public String getMessage()
				{
					return null;
				}
			};
		}
		String dname = "CN=" + escape(commonName) + ", OU=" + escape(organizationUnit) + ", O=" + escape(organization) + ", L=" + escape(locality) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ ", ST=" + escape(state) + ", C=" + escape(country); //$NON-NLS-1$ //$NON-NLS-2$
		ProcessBuilder builder = new ProcessBuilder(keytool.toOSString(), "-genkeypair", "-keystore", location, //$NON-NLS-1$ //$NON-NLS-2$
				"-storepass", password, "-keypass", password, "-alias", alias, "-keyalg", type.algorithm, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"-keysize", type.size, "-validity", validity, "-dname", dname).redirectErrorStream(true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try
		{
			Process process = builder.start();
			String output;
			try (InputStream in = process.getInputStream())
			{
				output = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			}
			if (process.waitFor() != 0)
			{
				return new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID, output);
			}
		}
		catch (IOException | InterruptedException e)
		{
			return new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID, e.getMessage(), e);
		}
		add(Path.fromOSString(location));
		return Status.OK_STATUS;
	}

	private static String escape(String value)
	{
		return value == null ? null : value.replaceAll("[\\\\,+;\"<>=]", "\\\\$0").replaceFirst("^#", "\\\\#"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static IEclipsePreferences getPreferences()
	{
		return InstanceScope.INSTANCE.getNode(MobilePlugin.PLUGIN_ID);
	}

	private static void save(Collection<IPath> keystores)
	{
		StringBuilder value = new StringBuilder();
		for (IPath keystore : keystores)
		{
			value.append(value.length() == 0 ? "" : File.pathSeparator).append(keystore.toOSString()); //$NON-NLS-1$
		}
		IEclipsePreferences preferences = getPreferences();
		preferences.put(KEYSTORES, value.toString());
		try
		{
			preferences.flush();
		}
		catch (BackingStoreException e)
		{
			MobilePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}
}
