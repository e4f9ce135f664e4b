/*
 * Builds three fields, reads their starting values from the configuration, falling back to
 * preferences, and writes them back on save. Every edit revalidates, and the result goes to the
 * inherited status collector under one key, so listeners see only the latest status.
 * createContents must run before refreshContents, validate or saveSettings, because those use the
 * text widgets it creates.
 */
package com.solroro.titanium.mobile.ui.blackberry.launch;

import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKTools;
import com.solroro.titanium.mobile.blackberry.launching.BlackBerryConfiguration;
import com.solroro.titanium.mobile.ui.AbstractPlatformConfigurationComponent;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.mobile.ui.blackberry.wizard.Messages;
import com.aptana.core.util.StatusCollector;
import com.aptana.core.util.StringUtil;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The device settings of a BlackBerry device run: the debug token, the device's IP address and its password,
 * starting from the BlackBerry preferences. An IP address and an existing debug token are needed.
 */
public class BlackBerryDeviceComponent extends AbstractPlatformConfigurationComponent<BlackBerryConfiguration>
{
	/**
	 * Shared with the tab that builds this component. saveSettings writes into this same object,
	 * and the tab reads it afterwards.
	 */
	private BlackBerryConfiguration configuration;
	private Text debugToken;
	private Text deviceIP;
	private Text devicePassword;

	public BlackBerryDeviceComponent(BlackBerryConfiguration configuration)
	{
		this.configuration = configuration;
		// Sets the collector field inherited from the base class, which validate reports to.
		statusCollector = new StatusCollector();
	}

	public Composite createContents(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		// Uses three columns: label, text and browse button.
		composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// A span of 1 leaves the third column for the browse button.
		debugToken = field(composite, Messages.BlackBerryDeviceComponent_debugTokenPath, 1, SWT.NONE);
		Button browse = new Button(composite, SWT.PUSH);
		browse.setText(com.solroro.titanium.mobile.ui.Messages.AbstractPackageConfigurationComponent_browse);
		browse.addListener(SWT.Selection, e -> {
			// open returns null on cancel, in which case the current path is kept.
			String file = new FileDialog(browse.getShell(), SWT.OPEN).open();
			if (file != null)
			{
				debugToken.setText(file);
			}
		});
		// A span of 2 fills the rest of the row, since these fields have no button.
		deviceIP = field(composite, Messages.BlackBerryDeviceComponent_deviceIp, 2, SWT.NONE);
		devicePassword = field(composite, Messages.BlackBerryDeviceComponent_devicePwd, 2, SWT.PASSWORD);
		// setText fires the modify listeners, so the fields are validated as soon as they are
		// filled.
		refreshContents();
		return composite;
	}

	private Text field(Composite parent, String label, int span, int style)
	{
		new Label(parent, SWT.NONE).setText(StringUtil.makeFormLabel(label));
		Text text = new Text(parent, SWT.BORDER | SWT.SINGLE | style);
		text.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(span, 1).create());
		// Each keystroke in any field reruns the whole validation.
		text.addModifyListener(e -> validate());
		return text;
	}

	/** Shows the configuration's values, or those of the BlackBerry preferences where it has none. */
	public void refreshContents()
	{
		debugToken.setText(orDefault(configuration.getDebugTokenPath(), BlackBerrySDKTools.getDebugTokenPath()));
		deviceIP.setText(orDefault(configuration.getDeviceIP(), BlackBerrySDKTools.getDeviceIP()));
		devicePassword.setText(orDefault(configuration.getDevicePassword(), BlackBerrySDKTools.getDevicePassword()));
	}

	private static String orDefault(String value, String preference)
	{
		// An empty configuration value falls back to the preference. For example, an empty device
		// IP shows the preferred IP, while a set IP overrides it.
		return StringUtil.isEmpty(value) ? preference : value;
	}

	public void validate()
	{
		IStatus status = Status.OK_STATUS;
		// The IP is checked first, so at most one error is reported, and the token is checked only
		// once an IP exists. The password is never checked.
		if (StringUtil.isEmpty(deviceIP.getText().trim()))
		{
			status = new Status(IStatus.ERROR, MobileUIPlugin.PLUGIN_ID, Messages.BlackBerryInstallerPage_invalidIP);
		}
		else if (!new File(debugToken.getText().trim()).isFile())
		{
			status = new Status(IStatus.ERROR, MobileUIPlugin.PLUGIN_ID, Messages.BlackBerryInstallerPage_invalidDebugTokenPath);
		}
		// The fixed key makes each new status replace the previous one, including clearing an old
		// error with OK.
		statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
	}

	/** Puts the values, and the newest NDK target, into the configuration. */
	public void saveSettings()
	{
		configuration.setDebugTokenPath(debugToken.getText().trim());
		configuration.setDeviceIP(deviceIP.getText().trim());
		// Unlike the other fields, the password is not trimmed, so leading and trailing spaces are
		// kept.
		configuration.setDevicePassword(devicePassword.getText());
		configuration.setSDKEntity(BlackBerrySDKLocator.getInstance().getLatestVersion());
	}

	/**
	 * Only swaps the reference. The texts still show the old values until refreshContents runs.
	 */
	public void setConfiguration(BlackBerryConfiguration configuration)
	{
		this.configuration = configuration;
	}

	public BlackBerryConfiguration getConfiguration()
	{
		return configuration;
	}
}
