package com.solroro.titanium.mobile.ui.android.launch;

import com.solroro.titanium.ui.launching.DefaultTitaniumLogLevelFilter;
import com.aptana.core.util.StringUtil;
import com.ibm.icu.text.MessageFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the Android installer specific behavior for filtering statements from the console;
 */
public class AndroidLogLevelFilter extends DefaultTitaniumLogLevelFilter
{
	/**
	 * This matches lines such as "W/ActivityManager: started": group 1 is the level and slash,
	 * group 2 the tag up to the first colon, group 3 the rest. The example becomes
	 * "[WARN][ActivityManager] started".
	 */
	private static Pattern LOG_LEVEL_PATTERN = Pattern.compile("^([EWDIV]/)([^:]*:)(.*)"); //$NON-NLS-1$
	private static Map<String,String> REPLACEMENT_MAP = new HashMap<String, String>();
	static
	{
		REPLACEMENT_MAP.put("E/", "[ERROR]"); //$NON-NLS-1$ //$NON-NLS-2$
		REPLACEMENT_MAP.put("W/", "[WARN]");  //$NON-NLS-1$ //$NON-NLS-2$
		REPLACEMENT_MAP.put("D/", "[DEBUG]"); //$NON-NLS-1$ //$NON-NLS-2$
		REPLACEMENT_MAP.put("I/", "[INFO]");  //$NON-NLS-1$ //$NON-NLS-2$
		REPLACEMENT_MAP.put("V/", "[TRACE]"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public String filter(String line)
	{
		// if we have an Android log style line, then replace the debug level code with a bracketed text form
		Matcher m = LOG_LEVEL_PATTERN.matcher(line);
		// Lines that do not match go to the superclass filter unchanged. The pattern has three
		// groups, so groupCount is always 3 and the nested checks below always pass.
		if (m.matches())
		{
			// we're guaranteed to have at least one group
			int groupCount = m.groupCount();
			if (groupCount > 0)
			{
				// if we have at least one group, then assume we're going to use it
				// rather than simply pass the original line through
				String newLine = ""; //$NON-NLS-1$
				
				// translate the first group (i.e."I/", "W/", "E/", etc.) into the
				// bracketed form (i.e., "I/" becomes "[INFO]")
				String logLevel = m.group(1);
				String replacementText = REPLACEMENT_MAP.get(logLevel);
				if (replacementText != null)
				{
					// we don't want to add null replacements, so skip this output if
					// we don't have at least an empty string to replace it with
					newLine = newLine.concat(replacementText);
				}
								
				// did we have a tag?
				if (groupCount > 1)
				{
					// append the tag to the output
					String tag = m.group(2);
					// Group 2 always ends with ":", so the substring removes exactly that
					// character. A bare ":" tag produces "[]".
					if (!StringUtil.isEmpty(tag))
					{
						// chop of the ":" for the tag
						tag = tag.substring(0, tag.length() - 1);
						newLine = newLine.concat(MessageFormat.format("[{0}]", tag)); //$NON-NLS-1$
					}
					
					// did we have log text?
					if (groupCount > 2)
					{
						// append log text to the new line
						newLine = newLine.concat(m.group(3));
					}
				}
				
				// only replace the original line if the new line is not empty
				if (!StringUtil.isEmpty(newLine))
				{
					line = newLine;
				}
			}
		}
		
		return super.filter(line);
	}
}
