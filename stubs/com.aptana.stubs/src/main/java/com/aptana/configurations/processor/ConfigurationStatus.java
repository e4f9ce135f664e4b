// Stand-in for the base IDE's configuration status: a status word ("ok", "error", "processing", "incomplete",
// "unknown") and named attributes; each change is told to the processor's listeners. Written as JSON as
// {"status": ..., <attributes>} (its toString, which JSON writes as it is).
package com.aptana.configurations.processor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.simple.JSONValue;

public class ConfigurationStatus
{
	public static final String STATUS = "status"; //$NON-NLS-1$

	private final Map<String, String> values = new LinkedHashMap<String, String>();
	final List<IConfigurationProcessorListener> listeners = new CopyOnWriteArrayList<IConfigurationProcessorListener>();

	public ConfigurationStatus()
	{
		values.put(STATUS, "unknown"); //$NON-NLS-1$
	}

	public String getStatus()
	{
		return values.get(STATUS);
	}

	public void setStatus(String status)
	{
		setAttribute(STATUS, status);
	}

	public String getAttribute(String name)
	{
		return values.get(name);
	}

	public void setAttribute(String name, String value)
	{
		values.put(name, value);
		for (IConfigurationProcessorListener listener : listeners)
		{
			listener.configurationStateChanged(this, Collections.singleton(name));
		}
	}

	@Override
	public String toString()
	{
		return JSONValue.toJSONString(values);
	}

	private org.eclipse.core.runtime.IStatus additionalStatus;

	/** The outcome of the last change, beside the status key. */
	public org.eclipse.core.runtime.IStatus getAdditionalStatus()
	{
		return additionalStatus;
	}

	public void setAdditionalStatus(org.eclipse.core.runtime.IStatus additionalStatus)
	{
		this.additionalStatus = additionalStatus;
	}
}
