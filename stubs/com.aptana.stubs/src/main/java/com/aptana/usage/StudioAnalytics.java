// Stand-in for the base IDE's analytics service: events go to a local log, analytics.log in the workspace's
// metadata folder, instead of the vendor's cloud.
package com.aptana.usage;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.eclipse.core.runtime.Platform;
import org.json.simple.JSONObject;

public class StudioAnalytics
{
	private static final StudioAnalytics INSTANCE = new StudioAnalytics();

	public static StudioAnalytics getInstance()
	{
		return INSTANCE;
	}

	@SuppressWarnings("unchecked")
	public synchronized void sendEvent(FeatureEvent event)
	{
		JSONObject line = new JSONObject();
		line.put("event", event.getName()); //$NON-NLS-1$
		line.put("payload", event.getPayload()); //$NON-NLS-1$
		try (Writer out = new FileWriter(Platform.getLocation().append(".metadata/analytics.log").toFile(), true)) //$NON-NLS-1$
		{
			out.write(line.toJSONString() + '\n');
		}
		catch (IOException e)
		{
			System.err.println(e);
		}
	}
}
