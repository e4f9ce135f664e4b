package com.solroro.titanium.nodejs.core;

import java.util.List;

/**
 * An npm command line and the name of the package it installs, for messages.
 */
public class NPMInstallerCommand
{
	private final String displayName;
	private final List<String> commandLine;

	public NPMInstallerCommand(String displayName, List<String> commandLine)
	{
		this.displayName = displayName;
		this.commandLine = commandLine;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public List<String> getCommandLine()
	{
		return commandLine;
	}
}
