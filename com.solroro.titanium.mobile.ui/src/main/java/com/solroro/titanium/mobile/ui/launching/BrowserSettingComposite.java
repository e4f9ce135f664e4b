package com.solroro.titanium.mobile.ui.launching;

import com.aptana.core.util.IBrowserUtil.BrowserInfo;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.BrowserManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * The web browser a Mobile Web preview opens in: the workbench's global choice, or the internal
 * browser or one of the external browsers by name. The internal browser's name is the empty string.
 */
public class BrowserSettingComposite extends Composite
{
	public interface Listener
	{
		void browserSettingModified();
	}

	private static final String WEB_BROWSER_PREFERENCE_PAGE = "org.eclipse.ui.browser.preferencePage"; //$NON-NLS-1$

	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private final Button useGlobalButton;
	private final Combo browsersCombo;
	private final Link manageLink;
	private final List<String> browserNames = new ArrayList<String>();

	public BrowserSettingComposite(Composite parent)
	{
		super(parent, SWT.NONE);
		setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());

		useGlobalButton = new Button(this, SWT.CHECK);
		useGlobalButton.setText(Messages.BrowserSettingComposite_UseGlobalBrowser);
		useGlobalButton.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());

		browsersCombo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
		browsersCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// The browsers are managed elsewhere (Manage... may show their page in this same dialog):
		// the list is read again each time the combo is used.
		browsersCombo.addListener(SWT.FocusIn, event -> loadBrowsers());

		Button searchButton = new Button(this, SWT.PUSH);
		searchButton.setText(Messages.BrowserSettingComposite_SearchBrowsers);
		searchButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				searchBrowsers();
			}
		});

		manageLink = new Link(this, SWT.NONE);
		manageLink.setText(Messages.BrowserSettingComposite_Manage_Settings_Link);
		manageLink.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				PreferencesUtil.createPreferenceDialogOn(getShell(), WEB_BROWSER_PREFERENCE_PAGE, null, null).open();
			}
		});

		SelectionAdapter modified = new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				fireModified();
			}
		};
		useGlobalButton.addSelectionListener(modified);
		browsersCombo.addSelectionListener(modified);
		loadBrowsers();
	}

	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}

	public Control getManageLink()
	{
		return manageLink;
	}

	public boolean isGlobalBrowserSelected()
	{
		return useGlobalButton.getSelection();
	}

	public void setGlobalBrowserSelected(boolean global)
	{
		useGlobalButton.setSelection(global);
	}

	/**
	 * The chosen browser's name; the empty string for the internal browser.
	 */
	public String getSelectedBrowser()
	{
		return browserNames.get(Math.max(browsersCombo.getSelectionIndex(), 0));
	}

	/**
	 * Chooses the browser of this name; an empty or unknown name chooses the internal browser.
	 */
	public void setSelectedBrowser(String name)
	{
		browsersCombo.select(Math.max(browserNames.indexOf(name), 0));
	}

	/**
	 * Lists the internal browser and the external ones again, keeping the chosen one.
	 */
	private void loadBrowsers()
	{
		String selected = browserNames.isEmpty() ? StringUtil.EMPTY : getSelectedBrowser();
		browserNames.clear();
		browsersCombo.removeAll();
		browserNames.add(StringUtil.EMPTY);
		browsersCombo.add(Messages.BrowserSettingComposite_InternalBrowser);
		for (BrowserInfo browser : BrowserManager.getInstance().getWebBrowsers())
		{
			browserNames.add(browser.getName());
			browsersCombo.add(browser.getName());
		}
		setSelectedBrowser(selected);
	}

	private void searchBrowsers()
	{
		List<BrowserInfo> found = BrowserManager.getInstance().searchMoreBrowsers();
		if (found.isEmpty())
		{
			MessageDialog.openInformation(getShell(), Messages.BrowserSettingComposite_NoNewBrowserFound,
					Messages.BrowserSettingComposite_NoNewBrowserFoundPleaseConfigure);
			return;
		}
		List<String> names = new ArrayList<String>();
		for (BrowserInfo browser : found)
		{
			names.add(browser.getName());
		}
		loadBrowsers();
		MessageDialog.openInformation(getShell(), Messages.BrowserSettingComposite_NewBrowsersFoundTitle,
				MessageFormat.format(Messages.BrowserSettingComposite_NewBrowsersFound, StringUtil.join(", ", names))); //$NON-NLS-1$
	}

	private void fireModified()
	{
		for (Listener listener : listeners)
		{
			listener.browserSettingModified();
		}
	}
}
