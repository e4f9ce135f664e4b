/*
 * Collects BlackBerry build settings on a preference page: NDK path, debug token path, and device
 * and simulator IPs, plus device and keystore passwords. Each of the four field editors is bound
 * to a preference key through addField. The two passwords are plain Text widgets that are read
 * from and written to an Eclipse secure-storage node instead. The controls are built in
 * createBlackBerryGroup through createMobileOptions. initialize, performDefaults and performOk
 * dereference the password widgets unconditionally, so the group must be built before any of them
 * runs. The getLabels, getActionControls and getSDKErrorMessage overrides expose these controls
 * and errors to the base page.
 */
package com.solroro.titanium.mobile.ui.preferences;

import com.solroro.titanium.core.SDKManager;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.ui.dashboard.DashboardUtil;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.JVMInfo;
import com.aptana.core.util.SocketUtil;
import com.aptana.core.util.StatusCollector;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.preferences.AptanaPreferencePage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class BlackBerrySDKPreferencePage extends BasePlatformFieldEditorPreferencePage
{
	private BlackBerryNDKFieldEditor blackBerryNDKFieldEditor;
	private BlackBerryDebugTokenFieldEditor blackBerryDebugTokenFieldEditor;
	private BlackBerryIpFieldEditor blackBerryDeviceIpFieldEditor;
	private BlackBerryIpFieldEditor blackBerrySimulatorIpFieldEditor;
	/**
	 * These password widgets are not field editors, so the preference store never sees them;
	 * initialize loads them and performOk saves them through the secure preferences node.
	 */
	private Text blackBerryDevicePassword;
	private Text blackBerryKeystorePassword;
	/**
	 * Each BlackBerryIpFieldEditor assigns this field while laying out its row. Since the
	 * simulator editor is built last, this field ends up holding the simulator editor's button.
	 */
	private Button blackBerryConfigBt;

	/**
	 * Suffix passed to DashboardUtil.openDashboardWithSuffix when the dashboard button is pressed.
	 */
	private static final String CONFIGURE_BLACKBERRY = "#!/configure/blackberry"; //$NON-NLS-1$
	
	private JVMInfo javaInfo = JVMInfo.getInstance();

	@Override
	protected List<Control> getLabels()
	{
		// Null checks let this return an empty list if it is called before createBlackBerryGroup
		// has built the editors.
		List<Control> labels = new ArrayList<Control>();
		if (blackBerryDebugTokenFieldEditor != null)
		{
			labels.add(blackBerryDebugTokenFieldEditor.getLabel());
		}
		if (blackBerryNDKFieldEditor != null)
		{
			labels.add(blackBerryNDKFieldEditor.getLabel());
		}
		return labels;
	}

	@Override
	protected List<Control> getActionControls()
	{
		// Order is debug token change button, NDK change button, then the dashboard button, each
		// included only once created.
		List<Control> actionControls = new ArrayList<Control>();
		if (blackBerryDebugTokenFieldEditor != null)
		{
			actionControls.add(blackBerryDebugTokenFieldEditor.getChangeButton());
		}
		if (blackBerryNDKFieldEditor != null)
		{
			actionControls.add(blackBerryNDKFieldEditor.getChangeButton());
		}
		if (blackBerryConfigBt != null)
		{
			actionControls.add(blackBerryConfigBt);
		}
		return actionControls;
	}

	@Override
	protected void createErrorIndicator(StatusCollector statusCollector)
	{
		// All four editors are created together in createBlackBerryGroup, so checking the NDK
		// editor alone tells whether the others exist.
		if (blackBerryNDKFieldEditor != null)
		{
			blackBerryNDKFieldEditor.setStatusCollection(statusCollector);
			blackBerryDebugTokenFieldEditor.setStatusCollection(statusCollector);
			blackBerryDeviceIpFieldEditor.setStatusCollection(statusCollector);
			blackBerrySimulatorIpFieldEditor.setStatusCollection(statusCollector);
		}
	}

	@Override
	protected void createMobileOptions()
	{
		createBlackBerryGroup();
	}

	@Override
	protected void initialize()
	{
		super.initialize();

		try
		{
			// The node path and keys must match those used in performOk, or saved passwords would
			// not load back.
			ISecurePreferences prefs = SecurePreferencesFactory.getDefault().node("com/solroro/titanium/blackberry"); //$NON-NLS-1$

			// A key that was never stored falls back to the empty string, leaving the field blank.
			blackBerryDevicePassword.setText(prefs.get("BLACKBERRY_DEVICE_PASSWORD", StringUtil.EMPTY)); //$NON-NLS-1$
			blackBerryKeystorePassword.setText(prefs.get("BLACKBERRY_KEYSTORE_PASSWORD", StringUtil.EMPTY)); //$NON-NLS-1$
		}
		catch (Exception ex)
		{
			// Any storage failure is only logged; the password fields keep whatever text they had.
			IdeLog.logError(MobileUIPlugin.getDefault(), "Failed to load a password", ex); //$NON-NLS-1$
		}
	}

	private Composite createBlackBerryGroup()
	{
		Composite group = AptanaPreferencePage.createGroup(getFieldEditorParent(), Messages.TitaniumPreferencePage_group_blackberry_label);
		group.setLayout(new GridLayout(2, false));
		// The group stretches horizontally but not vertically.
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Registering through addField lets the page load, store and reset the NDK path under this
		// key.
		blackBerryNDKFieldEditor = new BlackBerryNDKFieldEditor(
			"BLACKBERRY_NDK_PATH", //$NON-NLS-1$
			StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_blackberry_sdk_label),
			group
		);
		addField(blackBerryNDKFieldEditor);

		blackBerryDebugTokenFieldEditor = new BlackBerryDebugTokenFieldEditor(
			"BLACKBERRY_DEBUG_TOKEN_PATH", //$NON-NLS-1$
			StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_blackberry_debug_token_label),
			group
		);
		addField(blackBerryDebugTokenFieldEditor);

		blackBerryDeviceIpFieldEditor = new BlackBerryIpFieldEditor(
			"BLACKBERRY_DEVICE_IP", //$NON-NLS-1$
			StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_blackberryDeviceIP),
			group
		);
		addField(blackBerryDeviceIpFieldEditor);

		blackBerrySimulatorIpFieldEditor = new BlackBerryIpFieldEditor(
			"BLACKBERRY_SIMULATOR_IP", //$NON-NLS-1$
			StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_blackberrySimulatorIP),
			group
		);
		addField(blackBerrySimulatorIpFieldEditor);

		// Password to authenticate to device
		Label label = new Label(group, SWT.NONE);
		label.setText(StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_blackberryDevicePassword));
		blackBerryDevicePassword = new Text(group, SWT.PASSWORD | SWT.BORDER);
		blackBerryDevicePassword.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		// The empty label fills the third cell, so the password rows line up with the IP rows'
		// label, text and button cells.
		new Label(group, SWT.NONE);

		// Keystore password
		label = new Label(group, SWT.NONE);
		label.setText(StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_blackberryKeystorePassword));
		blackBerryKeystorePassword = new Text(group, SWT.PASSWORD | SWT.BORDER);
		blackBerryKeystorePassword.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		new Label(group, SWT.NONE);

		// Java
		if (!javaInfo.isJava6())
		{
			// Only the first failing Java check sets a message, and severity 2 is a warning.
			// Example: a 32-bit Java 6 at update 10 passes the first two checks and gets the
			// update-version message.
			setMessage(Messages.TitaniumPreferencePage_bbNoJava6, 2);
		}
		else if (!javaInfo.is32bit())
		{
			setMessage(Messages.TitaniumPreferencePage_bbNo32Bit, 2);
		}
		else if (javaInfo.getJavaUpdateVersion() < 14)
		{
			setMessage(Messages.TitaniumPreferencePage_bbWrongUpdateVersion, 2);
		}
		else if (!javaInfo.isJavaHomeSet())
		{
			setMessage(Messages.TitaniumPreferencePage_bbMissingJavaHome, 2);
		}

		return group;
	}

	/**
	 * NDK path editor whose validity comes from asking a BlackBerrySDKLocator to initialise
	 * against the chosen path.
	 */
	private class BlackBerryNDKFieldEditor extends AsyncMobileSDKFieldEditor
	{
		public BlackBerryNDKFieldEditor(String name, String labelText, Composite parent)
		{
			super(Messages.TitaniumPreferencePage_blackberrySDK, name, labelText, parent);
		}
		
		@Override
		protected boolean isValid(IPath path)
		{
			try
			{
				SDKManager sdkManager = BlackBerrySDKPreferencePage.this.getSDKManager();
				// A missing or wrong locator type causes a null or cast exception, which the catch
				// below turns into an ERROR status.
				BlackBerrySDKLocator sdkLocator = (BlackBerrySDKLocator) sdkManager.getSDKLocator(BlackBerrySDKLocator.class, path);
				sdkLocator.reset();
				
				IStatus loadingStatus = sdkLocator .getInitializationStatus();
				// Warnings reject the path as firmly as errors; only OK, INFO or CANCEL severities
				// are accepted.
				if (loadingStatus.getSeverity() == IStatus.ERROR || loadingStatus.getSeverity() == IStatus.WARNING)
				{
					setStatus(loadingStatus);
					return false;
				}
				return true;
			}
			catch (Exception e)
			{
				IdeLog.logError(MobileUIPlugin.getDefault(), e);
				// The exception message becomes an ERROR status, so the failure still shows on the
				// page as well as in the log.
				setStatus(new Status(IStatus.ERROR, "com.solroro.titanium.mobile.ui", e.getMessage(), e)); //$NON-NLS-1$
				return false;
			}
		}
	}

	/**
	 * Text editor for an optional IPv4 address. It reports problems through the shared
	 * StatusCollector rather than its own error message, and lays out as label, text and a hidden
	 * dashboard button.
	 */
	private class BlackBerryIpFieldEditor extends StringFieldEditor
	{
		/**
		 * Set by createErrorIndicator; doCheckState dereferences it, so it must be set before
		 * validation runs.
		 */
		private StatusCollector statusCollector;

		BlackBerryIpFieldEditor(String key, String label, Composite group)
		{
			super(key, label, group);

			// Clearing the built-in error message leaves the collector as the only channel for the
			// invalid-IP error.
			this.setErrorMessage(null);
		}

		void setStatusCollection(StatusCollector statusCollector)
		{
			this.statusCollector = statusCollector;
		}

		public int getNumberOfControls()
		{
			// Three cells per row: label, text field and the dashboard button.
			return 3;
		}

		@Override
		protected void doFillIntoGrid(Composite parent, int numColumns)
		{

			super.doFillIntoGrid(parent, numColumns);

			// Do *not* allow to grab excess space; we will create a push
			// button and keep it all to the right hand side
			GridData gd = (GridData) getTextControl().getLayoutData();
			// A span of 1 keeps the text in the second cell so the button fits in the third.
			gd.horizontalSpan = 1;
			gd.grabExcessHorizontalSpace = false;

			blackBerryConfigBt = new Button(parent, SWT.PUSH);
			blackBerryConfigBt.setText(Messages.TitaniumPreferencePage_go_to_dashboard_label);
			blackBerryConfigBt.setToolTipText(Messages.TitaniumPreferencePage_go_to_dashboard_tooltip);
			GridData gridData = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create();
			blackBerryConfigBt.setLayoutData(gridData);
			blackBerryConfigBt.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					try
					{
						DashboardUtil.openDashboardWithSuffix(true, CONFIGURE_BLACKBERRY);
					}
					catch (Exception ex)
					{
						IdeLog.logError(MobileUIPlugin.getDefault(), ex);
					}
				}
			});

			// The button is hidden but still occupies its grid cell, because its layout data is
			// not excluded.
			blackBerryConfigBt.setVisible(false);

			// Match the button height to the text field
			gridData.heightHint = getTextControl().computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		}

		/**
		 * Left empty so the row keeps its own three-cell spans whatever column count the page
		 * requests.
		 */
		protected void adjustForNumColumns(int numColumns)
		{
		}

		protected boolean doCheckState()
		{
			String ip = getStringValue();

			// An empty value means "not set" and passes. For example, "10.0.0" fails the IPv4
			// check, while "" clears any status.
			if (!StringUtil.isEmpty(ip))
			{
				if (!SocketUtil.isValidIPv4(ip))
				{
					statusCollector.setStatus(new Status(IStatus.ERROR, "com.solroro.titanium.mobile.ui", Messages.TitaniumPreferencePage_blackberryInvalidIP), this); //$NON-NLS-1$
					return false;
				}
			}
			// Removes only the status this editor posted, keyed by the editor instance.
			statusCollector.clearStatus(this);
			return true;
		}
	}
	
	@Override
	protected void performDefaults()
	{
		super.performDefaults();

		// Only the widgets are cleared; secure storage keeps the old passwords until performOk
		// writes these empty values.
		blackBerryDevicePassword.setText(StringUtil.EMPTY);
		blackBerryKeystorePassword.setText(StringUtil.EMPTY);
	}

	@Override
	public boolean performOk()
	{
		try
		{
			// The third argument to put asks for the value to be encrypted.
			ISecurePreferences prefs = SecurePreferencesFactory.getDefault().node("com/solroro/titanium/blackberry"); //$NON-NLS-1$

			prefs.put("BLACKBERRY_DEVICE_PASSWORD", blackBerryDevicePassword.getText(), true); //$NON-NLS-1$
			prefs.put("BLACKBERRY_KEYSTORE_PASSWORD", blackBerryKeystorePassword.getText(), true); //$NON-NLS-1$

			// Flushing writes the node out. If saving fails, the error is logged and
			// super.performOk still runs, so the field-editor preferences are stored anyway.
			prefs.flush();
		}
		catch (Exception ex)
		{
			IdeLog.logError(MobileUIPlugin.getDefault(), "Failed to save a BlackBerry password", ex); //$NON-NLS-1$
		}

		return super.performOk();
	}

	@Override
	protected String getSDKErrorMessage()
	{
		// An NDK error takes precedence over a debug-token error; null means neither editor has
		// one.
		if (blackBerryNDKFieldEditor != null && !StringUtil.isEmpty(blackBerryNDKFieldEditor.getErrorMessage()))
		{
			return blackBerryNDKFieldEditor.getErrorMessage();
		}
		if (blackBerryDebugTokenFieldEditor != null && !StringUtil.isEmpty(blackBerryDebugTokenFieldEditor.getErrorMessage()))
		{
			return blackBerryDebugTokenFieldEditor.getErrorMessage();
		}
		return null;
	}

}
