package com.solroro.titanium.ui.launching;

import com.solroro.titanium.core.launching.LogLevel;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.UIUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Filters console lines of the form "[LEVEL] Message" by the current log level.
 */
@SuppressWarnings("restriction")
public class DefaultTitaniumLogLevelFilter extends BaseTitaniumLogLevelFilter
{
	/**
	 * Pattern used for parsing out the "[LEVEL] Message" format
	 */
	private static Pattern LOG_LEVEL_PATTERN = Pattern.compile("^\\[([A-Za-z]+)].*"); //$NON-NLS-1$

	public String filter(String line)
	{
		// Empty lines are never shown
		if (StringUtil.isEmpty(line))
		{
			return null;
		}

		// matches() needs the whole line: "[INFO] x" matches, " [INFO] x" with a leading space
		// does not.
		Matcher m = LOG_LEVEL_PATTERN.matcher(line);
		if (!m.matches())
		{
			// An untagged line follows the last tagged line, so continuation lines of a hidden
			// message stay hidden. logLevel must already be set.
			if (lastLevel != null)
			{
				if (lastLevel.ordinal() < logLevel.ordinal())
				{
					return null;
				}
			}
			return line;
		}

		// An unrecognised tag can yield null. Such lines are always shown below.
		LogLevel level = LogLevel.match(m.group(1));
		lastLevel = level;

		if (level == LogLevel.Error)
		{
			IEclipsePreferences prefs = EclipseUtil.instanceScope().getNode("com.solroro.titanium.ui"); //$NON-NLS-1$

			if (prefs.getBoolean("preference.show.console.onError", true)) //$NON-NLS-1$
			{
				// Showing a view has to happen on the UI thread, and the filter may run elsewhere.
				UIUtils.getDisplay().asyncExec(new Runnable()
				{

					@Override
					public void run()
					{
						if ("com.solroro.titanium.ui.StudioPerspective".equals(UIUtils.getActivePerspectiveId())) //$NON-NLS-1$
						{
							// 2 is IWorkbenchPage.VIEW_VISIBLE
							UIUtils.showView("org.eclipse.ui.console.ConsoleView", 2); //$NON-NLS-1$
						}
					}
				});
			}
		}

		return (level == null || level.ordinal() >= logLevel.ordinal()) ? line : null;
	}
}
