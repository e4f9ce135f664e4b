// Stand-in for the base IDE's console output filter type: a line in, the line to show (or null to hide it) out.
package com.aptana.console.process;

public interface IProcessOutputFilter
{
	String filter(String line);
}
