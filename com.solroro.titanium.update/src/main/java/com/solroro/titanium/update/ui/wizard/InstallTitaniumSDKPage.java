/*
 * Wizard page for choosing where to get a Titanium SDK: a URL or local file typed or browsed into
 * a text field, or a release picked from a drop-down of update streams. Every edit, radio change
 * or menu pick calls validate, which sets sdkUrl and the page's error and completion state.
 * getSDKUrl then returns either that validated URL or the URL of the release stored as the toolbar
 * item's data. Stream release lists are fetched while createControl builds the menu, and
 * createControl must run before any other method because it creates every widget they use.
 */
package com.solroro.titanium.update.ui.wizard;

import com.solroro.titanium.update.TitaniumRelease;
import com.solroro.titanium.update.TitaniumSDKUpdater;
import com.solroro.titanium.update.internal.SDKUpdateStream;
import com.solroro.titanium.update.internal.SDKUpdateStreamManager;
import com.solroro.titanium.update.internal.TitaniumSDKRelease;
import com.aptana.core.CoreStrings;
import com.aptana.core.util.StringUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class InstallTitaniumSDKPage extends WizardPage {
	
	/**
	 * Placeholder label on the stream drop-down; while the item still shows it, no release has
	 * been chosen yet.
	 */
	private static final String DEFAULT_STREAM_TEXT = Messages.InstallTitaniumSDKPage_LBL_DefaultStreamText;

	private Button installFromUrlButton;
	private Text sdkUrlText;
	private Button browseButton;
	
	private Button installFromStreamButton;
	private ToolBar streamToolbar;
	private ToolItem streamToolbarItem;
	
	/**
	 * The provided URL of the SDK URL if the user is installing from an URL.
	 */
	private String sdkUrl;

	/**
	 * Constructor.
	 */
	protected InstallTitaniumSDKPage() {
		super("InstallTitaniumSDK", Messages.InstallTitaniumSDKPage_title, null); //$NON-NLS-1$
	}
	
	/**
	 * In URL mode this returns the value left by the last validate, so it is null after a failed
	 * check; in stream mode it returns the selected release's URL, or null if none.
	 */
	public String getSDKUrl() {
		if (installFromUrlButton.getSelection()) {
			return sdkUrl;
		}
		TitaniumSDKRelease release = (TitaniumSDKRelease) streamToolbarItem.getData();
		if (release != null) {
			return release.getURL();
		}
		return null;
	}
	
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns: URL radio, text field, browse button; the stream row puts its radio in
		// column one and the toolbar across the other two.
		composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(3).create());		
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		setControl(composite);
		initializeDialogUnits(parent);
		
		installFromUrlButton = new Button(composite, SWT.RADIO);
		installFromUrlButton.setText(StringUtil.makeFormLabel(Messages.InstallTitaniumSDKPage_url_label));
		// URL mode is the starting choice, so updateButtonStates disables the stream toolbar at
		// first.
		installFromUrlButton.setSelection(true);
		
		sdkUrlText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		sdkUrlText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		sdkUrlText.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		sdkUrlText.setFocus();
		
		// Both radio buttons share this adapter, so switching mode re-enables the matching
		// controls and revalidates against the new mode.
		SelectionAdapter buttonSelectionAdapter = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				updateButtonStates();
				sdkUrlText.setFocus();
				validate();
			}
		};
		installFromUrlButton.addSelectionListener(buttonSelectionAdapter);
		
		browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText(StringUtil.ellipsify(CoreStrings.BROWSE));
		browseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				browse();
			}
		});
		
		installFromStreamButton = new Button(composite, SWT.RADIO);
		installFromStreamButton.setText(StringUtil.makeFormLabel(Messages.InstallTitaniumSDKPage_LBL_InstallFromStream));
		installFromStreamButton.addSelectionListener(buttonSelectionAdapter);
		
		List<SDKUpdateStream> streams = SDKUpdateStreamManager.getInstance().getUpdateStreams();
		// Streams are listed by ascending priority value, lower numbers first.
		Collections.sort(streams, new Comparator<SDKUpdateStream>() {

			public int compare(SDKUpdateStream s1, SDKUpdateStream s2) {
				return s1.getPriority() - s2.getPriority();
			}
		});
		
		streamToolbar = new ToolBar(composite, SWT.NONE);
		streamToolbarItem = new ToolItem(streamToolbar, SWT.DROP_DOWN);
		streamToolbarItem.setText(DEFAULT_STREAM_TEXT);
		streamToolbar.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
		
		// The pop-up is parented to the shell and only shown by hand when the toolbar item is
		// clicked.
		final Menu menu = new Menu(getShell(), SWT.POP_UP);
		
		for (SDKUpdateStream stream : streams) {
			MenuItem streamItem = new MenuItem(menu, SWT.CASCADE);
			streamItem.setText(stream.getName());

			Menu releaseSubMenu = new Menu(menu);
			streamItem.setMenu(releaseSubMenu);

			List<TitaniumRelease> releases = new ArrayList<TitaniumRelease>();
			// A stream whose list cannot be fetched keeps the empty list and gets an empty
			// submenu.
			try {
				releases = TitaniumSDKUpdater.getReleaseListFromURL(stream.getUrl());
			} catch (CoreException e) {
				
			}

			for (final TitaniumRelease release : releases) {

				if (!release.isRelevant()) {
					continue;
				}

				final MenuItem releaseMenuItem = new MenuItem(releaseSubMenu, SWT.PUSH);
				// Installed releases stay visible but are disabled and carry the already-installed
				// suffix.
				releaseMenuItem.setEnabled(!release.isInstalled());
				releaseMenuItem.setText(release.getVersion() + (release.isInstalled() ? Messages.InstallTitaniumSDKPage_AlreadyInstalled : "")); //$NON-NLS-1$
				releaseMenuItem.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						streamToolbarItem.setText(releaseMenuItem.getText());
						streamToolbarItem.setData(release);
						validate();
					}
				});
				
				// The first relevant release met across all streams becomes the preselection, even
				// an installed one, which validate then rejects with the already-installed
				// message.
				if (DEFAULT_STREAM_TEXT.equals(streamToolbarItem.getText())) {
					streamToolbarItem.setText(releaseMenuItem.getText());
					streamToolbarItem.setData(release);
				}
			}
		}
		
		streamToolbarItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Places the menu just below the tool item, converted to display coordinates.
				Rectangle rect = streamToolbarItem.getBounds();
				Point location = new Point(rect.x, rect.y + rect.height);
				location = streamToolbar.toDisplay(location);
				menu.setLocation(location.x, location.y);
				menu.setVisible(true);
			}
		});
		
		setDescription(Messages.InstallTitaniumSDKPage_page_description);
		
		updateButtonStates();
		// The page starts incomplete even though URL mode is selected, because the URL field is
		// still empty.
		setPageComplete(false);
	}
	
	private void browse() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		String path = dialog.open();
		// A cancelled dialog returns null and changes nothing; setText also fires the modify
		// listener, so validate runs twice here.
		if (!StringUtil.isEmpty(path)) {
			sdkUrlText.setText(path);
			validate();
		}
	}
	
	private void updateButtonStates() {
		boolean installFromUrl = installFromUrlButton.getSelection();
		
		sdkUrlText.setEnabled(installFromUrl);
		browseButton.setEnabled(installFromUrl);
		streamToolbar.setEnabled(!installFromUrl);
	}
	
	/**
	 * sdkUrl is cleared first so any failed check leaves it null. For example "/tmp/sdk.zip" has
	 * no protocol, so new URL throws; if that file exists it becomes its file: URL form, otherwise
	 * the invalid-URL error is shown.
	 */
	private void validate() {
		sdkUrl = null;
		
		if (installFromUrlButton.getSelection()) {
			String url = sdkUrlText.getText();
			
			if (StringUtil.isEmpty(url)) {
				setErrorMessage(Messages.InstallTitaniumSDKPage_ERR_EmptyURL);
				setPageComplete(false);
				return;
			}
			
			// accept a valid URL, otherwise fall back to an existing file
			try {
				new URL(url);
				sdkUrl = url;
			} catch (MalformedURLException e) {
				File file = new File(url);
				
				if (file.exists()) {
					try {
						sdkUrl = file.toURI().toURL().toExternalForm();
					} catch (MalformedURLException ignore) {
					}
				}

				// invalid URL
				if (sdkUrl == null) {
					setErrorMessage(Messages.InstallTitaniumSDKPage_invalid_url);
					setPageComplete(false);
					return;
				}
			}
		}
		else if (installFromStreamButton.getSelection()) {
			TitaniumRelease release = (TitaniumRelease) streamToolbarItem.getData();
			// A release that is already installed blocks completion, as does having no release
			// selected.
			if (release == null) {
				setErrorMessage(null);
				setPageComplete(false);
				return;
			}
			if (release.isInstalled()) {
				setErrorMessage(MessageFormat.format(Messages.InstallTitaniumSDKPage_AlreadyInstalledMsg, release.getVersion()));
				setPageComplete(false);
				return;
			}
		}

		// Reached when a URL was accepted or an uninstalled release is selected.
		setErrorMessage(null);
		setPageComplete(true);
	}

}
