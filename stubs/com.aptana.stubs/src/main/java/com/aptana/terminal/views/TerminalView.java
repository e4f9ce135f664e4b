// Stand-in for the base IDE's terminal view: a shell started in a folder; the input sent to it is run and its
// output is shown in the view.
package com.aptana.terminal.views;

import com.aptana.ui.util.UIUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class TerminalView extends ViewPart
{
	public static final String ID = "com.aptana.terminal.views.terminal"; //$NON-NLS-1$

	private Text text;
	private Process shell;

	/** Opens the terminal of this id (a new one if none is open), titled, with a shell in the folder. */
	public static TerminalView openView(String secondaryId, String title, IPath workingDirectory)
	{
		try
		{
			TerminalView view = (TerminalView) UIUtils.getActivePage().showView(ID, secondaryId,
					IWorkbenchPage.VIEW_ACTIVATE);
			view.setPartName(title);
			if (view.shell == null || !view.shell.isAlive())
			{
				ProcessBuilder builder = new ProcessBuilder("/bin/sh").redirectErrorStream(true); //$NON-NLS-1$
				view.shell = builder.directory(workingDirectory.toFile()).start();
				view.show(view.shell.getInputStream());
			}
			return view;
		}
		catch (PartInitException | IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Types the text into the shell. */
	public void sendInput(String input)
	{
		try
		{
			shell.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
			shell.getOutputStream().flush();
		}
		catch (IOException e)
		{
			text.append(e.getMessage() + "\n"); //$NON-NLS-1$
		}
	}

	private void show(final InputStream output)
	{
		Thread reader = new Thread(() -> {
			byte[] buffer = new byte[4096];
			int read;
			try
			{
				while ((read = output.read(buffer)) > 0)
				{
					String chunk = new String(buffer, 0, read, StandardCharsets.UTF_8);
					text.getDisplay().asyncExec(() -> {
						if (!text.isDisposed())
						{
							text.append(chunk);
						}
					});
				}
			}
			catch (IOException e)
			{
				// the shell ended
			}
		}, "Terminal " + getPartName()); //$NON-NLS-1$
		reader.setDaemon(true);
		reader.start();
	}

	@Override
	public void createPartControl(Composite parent)
	{
		text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
	}

	@Override
	public void setFocus()
	{
		text.setFocus();
	}

	@Override
	public void dispose()
	{
		if (shell != null)
		{
			shell.destroy();
		}
		super.dispose();
	}
}
