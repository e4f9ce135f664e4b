package com.solroro.titanium.update.terminal;

import java.io.IOException;
import java.util.List;

import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ProcessUtil;
import com.solroro.titanium.nodejs.core.terminal.NPMInstallerCommand;
import com.solroro.titanium.update.TitaniumUpdatePlugin;

/**
 * Runs an npm command that needs the user's password in a terminal window, where sudo asks for it.
 */
public class NPMTerminalInstaller
{
	private static final NPMTerminalInstaller INSTANCE = new NPMTerminalInstaller();

	public static NPMTerminalInstaller getInstance()
	{
		return INSTANCE;
	}

	public void install(NPMInstallerCommand command)
	{
		List<String> commandLine = command.getCommandLine();
		commandLine.add(0, "-e"); //$NON-NLS-1$
		try
		{
			ProcessUtil.run("x-terminal-emulator", null, null, commandLine.toArray(new String[0])); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			IdeLog.logError(TitaniumUpdatePlugin.getDefault(), "Unable to open a terminal for " + commandLine, e); //$NON-NLS-1$
		}
	}
}
