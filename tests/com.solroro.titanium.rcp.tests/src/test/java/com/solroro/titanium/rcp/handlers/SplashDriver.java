package com.solroro.titanium.rcp.handlers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumUserManager;

/**
 * Runs the product's splash handler on a shell of its own and acts on it as a user would: each step waits until it
 * can act on what is shown, then acts. Also starts the account stand-in.
 */
class SplashDriver
{
	interface Step
	{
		/** Acts and answers true once what it waits for is shown. */
		boolean run(Shell splash);
	}

	private final LinkedList<Step> steps = new LinkedList<Step>();
	final List<String> dialogs = new ArrayList<String>();
	String failure;

	static Process startStandIn() throws Exception
	{
		Process process = new ProcessBuilder("python3", System.getProperty("titanium.standin"), "--port", "0", //$NON-NLS-1$ //$NON-NLS-2$
				"--state", Files.createTempDirectory("standin").toString()).redirectErrorStream(true).start(); //$NON-NLS-1$ //$NON-NLS-2$
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		System.setProperty(TitaniumUserManager.ACCOUNT_SERVICE_URL_PROPERTY, line.substring(line.indexOf("http"))); //$NON-NLS-1$
		return process;
	}

	static void forgetSignedInUser() throws Exception
	{
		InstanceScope.INSTANCE.getNode(TitaniumCorePlugin.PLUGIN_ID).clear();
		TitaniumCorePlugin.getDefault().getUserManager().loadSignedInUser();
	}

	SplashDriver then(Step step)
	{
		steps.add(step);
		return this;
	}

	/** Shows the splash; returns once it lets the workbench go on, or fails after a minute. */
	void run() throws Exception
	{
		final Display display = Display.getCurrent();
		final Shell splash = new Shell(display, SWT.NO_TRIM);
		splash.setSize(760, 600);
		splash.open();
		final TitaniumSplashHandler handler = new TitaniumSplashHandler();
		final long deadline = System.currentTimeMillis() + 60000;
		display.timerExec(100, new Runnable()
		{
			public void run()
			{
				if (steps.isEmpty() || splash.isDisposed())
				{
					return;
				}
				if (System.currentTimeMillis() > deadline)
				{
					failure = "timed out waiting for step " + steps.size() + " from the end"; //$NON-NLS-1$ //$NON-NLS-2$
					release(handler);
					return;
				}
				if (steps.getFirst().run(splash))
				{
					steps.removeFirst();
				}
				display.timerExec(100, this);
			}
		});
		handler.init(splash);
		splash.dispose();
	}

	private static void release(TitaniumSplashHandler handler)
	{
		try
		{
			Field field = TitaniumSplashHandler.class.getDeclaredField("authenticated"); //$NON-NLS-1$
			field.setAccessible(true);
			field.setBoolean(handler, true);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	static <T extends Control> List<T> visible(Composite parent, Class<T> type, Predicate<T> filter)
	{
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren())
		{
			if (type.isInstance(child) && child.isVisible() && filter.test(type.cast(child)))
			{
				found.add(type.cast(child));
			}
			if (child instanceof Composite)
			{
				found.addAll(visible((Composite) child, type, filter));
			}
		}
		return found;
	}

	static Button button(Composite parent, String text)
	{
		List<Button> buttons = visible(parent, Button.class, b -> text.equals(b.getText()));
		return buttons.isEmpty() ? null : buttons.get(0);
	}

	static void click(Control control)
	{
		control.notifyListeners(control instanceof Button ? SWT.Selection : SWT.MouseUp, new Event());
	}

	/** Types the values into the visible text fields, in order, then presses the button. */
	static Step fill(final String buttonText, final String... values)
	{
		return splash -> {
			Button ok = button(splash, buttonText);
			List<Text> texts = visible(splash, Text.class, t -> true);
			if (ok == null || !ok.isEnabled() || texts.size() != values.length)
			{
				return false;
			}
			for (int i = 0; i < values.length; i++)
			{
				texts.get(i).setText(values[i]);
			}
			for (Button check : visible(splash, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0))
			{
				check.setSelection(true);
			}
			click(ok);
			return true;
		};
	}

	/** Picks "I have an account" (or the new account choice) on the options page and goes on. */
	static Step choose(final boolean newAccount)
	{
		return splash -> {
			List<Button> radios = visible(splash, Button.class, b -> (b.getStyle() & SWT.RADIO) != 0);
			if (radios.size() != 2)
			{
				return false;
			}
			radios.get(0).setSelection(!newAccount);
			radios.get(1).setSelection(newAccount);
			click(button(splash, Messages.TitaniumSplashHandler_LBL_Next));
			return true;
		};
	}

	/** Waits for a dialog over the splash, notes its title and message, and presses its OK button. */
	Step dismissDialog()
	{
		return splash -> {
			for (Shell shell : splash.getDisplay().getShells())
			{
				Button ok = shell != splash && shell.isVisible() ? button(shell, "OK") : null; //$NON-NLS-1$
				if (ok != null)
				{
					StringBuilder text = new StringBuilder(shell.getText());
					for (Control control : visible(shell, Control.class, c -> true))
					{
						if (control instanceof org.eclipse.swt.widgets.Link)
						{
							text.append('|').append(((org.eclipse.swt.widgets.Link) control).getText());
						}
					}
					dialogs.add(text.toString());
					click(ok);
					return true;
				}
			}
			return false;
		};
	}
}
