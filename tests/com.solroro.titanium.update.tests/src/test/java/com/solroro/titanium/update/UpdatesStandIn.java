package com.solroro.titanium.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The release servers' stand-in the tests point the updater at, a Titanium SDK home of each test's own, and the
 * event loop the tests wait in while the product's dialogs come and go.
 */
public final class UpdatesStandIn
{
	private static String url;

	/** Starts the stand-in once and points the release and module lists at it; its address. */
	public static synchronized String start() throws Exception
	{
		if (url == null)
		{
			final Process process = new ProcessBuilder("python3", System.getProperty("titanium.standin"), "--port", "0", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"--state", Files.createTempDirectory("standin").toString()).redirectErrorStream(true).start(); //$NON-NLS-1$ //$NON-NLS-2$
			String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
			url = line.substring(line.indexOf("http")); //$NON-NLS-1$
			System.setProperty("titanium.releaseListUrl", url + "/p/v2/release-list?name=mobilesdk"); //$NON-NLS-1$ //$NON-NLS-2$
			System.setProperty("titanium.moduleListUrl", url + "/modules.json"); //$NON-NLS-1$ //$NON-NLS-2$
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		}
		return url;
	}

	/**
	 * A new SDK home with the SDKs 3.1.3.GA and 3.2.0.GA, set as the Titanium SDK home (after the mobile plug-in's
	 * defaults took the CLI's SDK home, so they do not replace it).
	 */
	public static File sdkHome() throws Exception
	{
		DefaultScope.INSTANCE.getNode("com.solroro.titanium.mobile"); //$NON-NLS-1$
		File home = Files.createTempDirectory("titanium").toFile(); //$NON-NLS-1$
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), home.getPath()) //$NON-NLS-1$ //$NON-NLS-2$
				.start().waitFor());
		InstanceScope.INSTANCE.getNode("com.solroro.titanium.core").put("TITANIUM_SDK_PATH", home.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		return home;
	}

	/** Runs the event loop until done, handing each dialog that shows meanwhile to the handler; fails after a minute. */
	public static void waitFor(final BooleanSupplier done, final Consumer<Shell> onDialog) throws Exception
	{
		final Display display = Display.getCurrent();
		final boolean[] waiting = { true };
		display.timerExec(200, new Runnable()
		{
			public void run()
			{
				for (Shell shell : display.getShells())
				{
					if (waiting[0] && shell.isVisible() && shell.getData() instanceof Window
							&& shell != PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell())
					{
						onDialog.accept(shell);
					}
				}
				if (waiting[0])
				{
					display.timerExec(200, this);
				}
			}
		});
		long deadline = System.currentTimeMillis() + 60000;
		try
		{
			while (!done.getAsBoolean())
			{
				assertTrue(System.currentTimeMillis() < deadline, "timed out"); //$NON-NLS-1$
				if (!display.readAndDispatch())
				{
					Thread.sleep(20);
				}
			}
		}
		finally
		{
			waiting[0] = false;
		}
	}

	public static <T extends Control> List<T> find(Composite parent, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren())
		{
			if (type.isInstance(child))
			{
				found.add(type.cast(child));
			}
			if (child instanceof Composite)
			{
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	public static void press(Shell shell, String label)
	{
		find(shell, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(label)).findFirst().get() //$NON-NLS-1$ //$NON-NLS-2$
				.notifyListeners(SWT.Selection, new Event());
	}
}
