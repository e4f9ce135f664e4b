// Stand-in for the base IDE's sudo password prompt: asks the user for the password and checks it with sudo.
package com.aptana.ui;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;

import com.aptana.core.util.ProcessUtil;
import com.aptana.ui.util.UIUtils;

public class SudoManager
{
	/** The password sudo accepts; a CoreException when the user cancels or sudo refuses it. */
	public char[] getPassword() throws CoreException
	{
		InputDialog dialog = new InputDialog(UIUtils.getActiveShell(), "Administrator Password", //$NON-NLS-1$
				"Enter your password for sudo:", "", null) //$NON-NLS-1$ //$NON-NLS-2$
		{
			@Override
			protected int getInputTextStyle()
			{
				return SWT.SINGLE | SWT.BORDER | SWT.PASSWORD;
			}
		};
		if (dialog.open() != Window.OK)
		{
			throw new CoreException(new Status(IStatus.CANCEL, "com.aptana.stubs", "No password was given")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try
		{
			Process sudo = ProcessUtil.run("sudo", null, "-S", "-k", "-v"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			try (OutputStream in = sudo.getOutputStream())
			{
				in.write((dialog.getValue() + '\n').getBytes(StandardCharsets.UTF_8));
			}
			if (!ProcessUtil.processResult(sudo).isOK())
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.aptana.stubs", "sudo refused the password")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		catch (IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.aptana.stubs", e.getMessage(), e)); //$NON-NLS-1$
		}
		return dialog.getValue().toCharArray();
	}
}
