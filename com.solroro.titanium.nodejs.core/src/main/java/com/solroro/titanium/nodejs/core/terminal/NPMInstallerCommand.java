package com.solroro.titanium.nodejs.core.terminal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An npm command to be typed in a terminal: the command, its arguments, then the packages.
 */
public class NPMInstallerCommand
{
	private final String command;
	private final String[] packages;
	private final List<String> args;

	public NPMInstallerCommand(String command, String[] packages, List<String> args)
	{
		this.command = command;
		this.packages = packages;
		this.args = args;
	}

	public List<String> getCommandLine()
	{
		List<String> commandLine = new ArrayList<String>();
		commandLine.add(command);
		commandLine.addAll(args);
		commandLine.addAll(Arrays.asList(packages));
		return commandLine;
	}
}
