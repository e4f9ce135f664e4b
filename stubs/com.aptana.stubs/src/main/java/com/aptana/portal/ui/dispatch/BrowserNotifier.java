// Stand-in for the base IDE's dashboard notifier: queues the controllers' notifications until the dashboard page
// asks for them (DashboardServer, GET .../notifications).
package com.aptana.portal.ui.dispatch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;

public class BrowserNotifier
{
	private static final BrowserNotifier INSTANCE = new BrowserNotifier();

	private final List<Map<String, Object>> pending = new ArrayList<Map<String, Object>>();

	public static BrowserNotifier getInstance()
	{
		return INSTANCE;
	}

	/** Queues the event for the page (channels are not told apart: every open page gets it). */
	public synchronized void notifyBrowserInUIThread(List<String> channelIDs, String eventId, String type, String data)
	{
		Map<String, Object> notification = new LinkedHashMap<String, Object>();
		notification.put("event", eventId); //$NON-NLS-1$
		notification.put("type", type); //$NON-NLS-1$
		notification.put("data", JSONValue.parse(data)); //$NON-NLS-1$
		pending.add(notification);
	}

	/** The queued notifications as a JSON array, emptying the queue. */
	public synchronized String takeNotifications()
	{
		String json = JSONValue.toJSONString(new ArrayList<Map<String, Object>>(pending));
		pending.clear();
		return json;
	}

	public static String toJSONErrorNotification(String type, String message)
	{
		Map<String, String> error = new LinkedHashMap<String, String>();
		error.put("event", "error"); //$NON-NLS-1$ //$NON-NLS-2$
		error.put("type", type); //$NON-NLS-1$
		error.put("message", message); //$NON-NLS-1$
		return JSONValue.toJSONString(error);
	}
}
