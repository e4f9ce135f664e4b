package com.solroro.titanium.core.tiapp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.solroro.titanium.core.TitaniumCorePlugin;

/**
 * The model of a <code>manifest</code> file: lines of <code>key: value</code>. Application metadata lines start with
 * <code>#</code> (<code>#type: mobile</code>); module lines do not (<code>runtime: 3.1.0</code>). Other lines are kept
 * as they are.
 */
public class TiManifestModel
{
	/**
	 * Module keys (lines without <code>#</code>).
	 */
	public enum MODULE
	{
		RUNTIME("runtime"); //$NON-NLS-1$

		private final String key;

		private MODULE(String key)
		{
			this.key = key;
		}
	}

	/**
	 * Metadata keys (lines with <code>#</code>).
	 */
	public enum METADATA
	{
		TYPE("type"), //$NON-NLS-1$
		DESCRIPTION("desc"); //$NON-NLS-1$

		private final String key;

		private METADATA(String key)
		{
			this.key = key;
		}
	}

	private static final String SEPARATOR = ": "; //$NON-NLS-1$

	private final File file;
	private final List<String> lines;
	private boolean dirty;

	/**
	 * @throws FileNotFoundException
	 *             if the file does not exist or cannot be read
	 */
	public TiManifestModel(File file) throws FileNotFoundException
	{
		if (file == null || !file.isFile())
		{
			throw new FileNotFoundException(String.valueOf(file));
		}
		this.file = file;
		try
		{
			lines = new ArrayList<String>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw (FileNotFoundException) new FileNotFoundException(file.getPath()).initCause(e);
		}
	}

	/**
	 * @return the value of the module key, or null
	 */
	public String getModuleValue(MODULE key)
	{
		return getValue(key.key);
	}

	public void setModuleValue(MODULE key, String value)
	{
		setValue(key.key, value);
	}

	public void setMetadata(METADATA key, String value)
	{
		setValue('#' + key.key, value);
	}

	/**
	 * @return the trimmed value of the first <code>key:</code> line (the key includes a leading <code>#</code> for
	 *         metadata), or null
	 */
	public String getValue(String key)
	{
		int index = indexOf(key);
		return (index < 0) ? null : lines.get(index).substring(lines.get(index).indexOf(':') + 1).trim();
	}

	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * Writes the file when the model changed; errors are logged.
	 */
	public void save()
	{
		if (!dirty)
		{
			return;
		}
		try
		{
			Files.write(file.toPath(), (String.join("\n", lines) + '\n').getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			dirty = false;
		}
		catch (IOException e)
		{
			TitaniumCorePlugin.getDefault().getLog()
					.log(new Status(IStatus.ERROR, TitaniumCorePlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}

	private void setValue(String key, String value)
	{
		if (value != null && value.equals(getValue(key)))
		{
			return;
		}
		String line = key + SEPARATOR + value;
		int index = indexOf(key);
		if (index < 0)
		{
			lines.add(line);
		}
		else
		{
			lines.set(index, line);
		}
		dirty = true;
	}

	private int indexOf(String key)
	{
		for (int i = 0; i < lines.size(); i++)
		{
			String line = lines.get(i);
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equals(key))
			{
				return i;
			}
		}
		return -1;
	}
}
