package com.solroro.titanium.mobile.ui.preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/** What the preference page tests share: open a page by its id, find controls, run the UI. */
final class PreferencePageTests
{
	private PreferencePageTests()
	{
	}

	static PreferenceDialog open(String pageId)
	{
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pageId, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * A dialog that shows the registered page alone, selected once. (Opened by id, the workbench's
	 * dialog selects the page a second time and refuses when the page is not yet valid, as a page is
	 * while its SDK fields are checked in the background.)
	 */
	static PreferenceDialog openAlone(String pageId)
	{
		// the platform pages sit under the Titanium page
		PreferenceManager workbench = PlatformUI.getWorkbench().getPreferenceManager();
		IPreferenceNode node = workbench.find(pageId);
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(node != null ? node : workbench.find("com.solroro.titanium.preference.page/" + pageId)); //$NON-NLS-1$
		PreferenceDialog dialog = new PreferenceDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell(), manager);
		dialog.setBlockOnOpen(false);
		// else the dialog shows the page that the last one showed, when it has it
		dialog.setSelectedNode(pageId);
		dialog.open();
		return dialog;
	}

	static <T extends Control> List<T> find(Composite parent, Class<T> type)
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

	/** Runs the UI until the condition holds or 10 s pass; returns the condition. */
	static boolean runUntil(BooleanSupplier condition) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
		{
			if (!Display.getCurrent().readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		return condition.getAsBoolean();
	}

	static Button button(Composite parent, int id)
	{
		return find(parent, Button.class).stream().filter(b -> Integer.valueOf(id).equals(b.getData())).findFirst()
				.get();
	}

	static Button button(Composite parent, String text)
	{
		return find(parent, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	static void press(Button button)
	{
		button.notifyListeners(SWT.Selection, new Event());
	}

	static void ok(PreferenceDialog dialog)
	{
		press(button(dialog.getShell(), IDialogConstants.OK_ID));
	}
}
