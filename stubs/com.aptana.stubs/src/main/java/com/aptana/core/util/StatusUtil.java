// Stand-in for the base IDE's status helpers: a status as text, its children's messages one a line.
package com.aptana.core.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class StatusUtil
{
	public static String toString(IStatus status)
	{
		if (!status.isMultiStatus())
		{
			return status.getMessage();
		}
		List<String> lines = new ArrayList<String>();
		lines.add(status.getMessage());
		for (IStatus child : status.getChildren())
		{
			lines.add(toString(child));
		}
		return StringUtil.join("\n", lines); //$NON-NLS-1$
	}
}
