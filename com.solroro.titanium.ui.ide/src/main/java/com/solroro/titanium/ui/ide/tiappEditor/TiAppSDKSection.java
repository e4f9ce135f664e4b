/*
 * Form section with a read-only combo for the application's Titanium SDK version and, for
 * non-desktop applications, one for the Android runtime property. Choosing an SDK writes it to the
 * model, refreshes the deploy targets and modules sections, and re-evaluates whether the runtime
 * combo is enabled. validateSection flags a version that the SDK locator cannot find.
 */
package com.solroro.titanium.ui.ide.tiappEditor;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TiElementDefinition;
import com.solroro.titanium.core.mobile.MobileSDKEntity;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * The Titanium SDK of the application (sdk-version) among the installed SDKs, and its Android
 * runtime (the ti.android.runtime property).
 */
public class TiAppSDKSection extends AbstractTiAppSection
{
	/**
	 * Key under which the not-installed error is attached to sdkCombo.
	 */
	private static final String SDK_MESSAGE_KEY = "SDK_MESSAGE_KEY"; //$NON-NLS-1$
	/**
	 * The empty first entry lets the combo show "" when the model has no runtime, which
	 * updateControlsData sets in that case.
	 */
	private static final String[] RUNTIMES = { "", "v8", "rhino" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private Combo sdkCombo;
	private Combo runtimeCombo;

	public TiAppSDKSection(TiAppFormPage formPage, Composite parent, boolean isDesktop)
	{
		super(formPage, parent, isDesktop, "tiappSDKPart"); //$NON-NLS-1$
	}

	@Override
	protected String getSectionName()
	{
		return "Titanium SDK"; //$NON-NLS-1$
	}

	@Override
	protected void createControls()
	{
		FormToolkit toolkit = getManagedForm().getToolkit();
		getSection().setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		Composite composite = toolkit.createComposite(getSection());
		composite.setLayout(new GridLayout(2, false));
		toolkit.createLabel(composite, "Titanium SDK:"); //$NON-NLS-1$
		// READ_ONLY limits the choice to the listed versions.
		sdkCombo = new Combo(composite, SWT.READ_ONLY);
		sdkCombo.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Follow-up work runs only when setValue reports a change. This listener does not
				// check isUpdating().
				if (getModel().setValue(TiElementDefinition.SDK_VERSION, sdkCombo.getText()))
				{
					markDirty();
					// the targets and modules depend on the SDK
					refreshPart(formPage.getDeployTargetsSection());
					// refreshPart skips either section when the form page returns null for it.
					refreshPart(formPage.getModulesSection());
					updateAndroidRuntimeControl();
				}
			}
		});
		// On desktop, runtimeCombo stays null; updateControlsData and updateAndroidRuntimeControl
		// check for that.
		if (!isDesktop)
		{
			toolkit.createLabel(composite, "Android runtime:"); //$NON-NLS-1$
			runtimeCombo = new Combo(composite, SWT.READ_ONLY);
			runtimeCombo.setItems(RUNTIMES);
			runtimeCombo.addListener(SWT.Selection, new Listener()
			{
				public void handleEvent(Event event)
				{
					if (getModel().setProperty("ti.android.runtime", runtimeCombo.getText())) //$NON-NLS-1$
					{
						markDirty();
					}
				}
			});
		}
		getSection().setClient(composite);
		toolkit.paintBordersFor(composite);
	}

	private void refreshPart(AbstractTiAppSection section)
	{
		if (section != null)
		{
			section.refresh();
		}
	}

	@Override
	protected void updateControlsData()
	{
		// The list is rebuilt on each update from the SDKs the locator finds, so stale entries are
		// dropped.
		sdkCombo.removeAll();
		for (SDKEntity sdk : TitaniumMobileSDKLocator.getInstance().getAvailable())
		{
			sdkCombo.add(sdk.getVersion());
		}
		String version = TiAppModelUtil.getSDKVersion(getModel());
		// A version the model holds but that is not installed is appended, so the combo can still
		// show it. For example, a missing version "1.8.0" is added last, and validateSection then
		// reports it.
		if (version != null && sdkCombo.indexOf(version) < 0)
		{
			sdkCombo.add(version);
		}
		// Every non-null version is now in the list, so the read-only combo can select it.
		sdkCombo.setText(version == null ? "" : version); //$NON-NLS-1$
		if (runtimeCombo != null)
		{
			String runtime = TiAppModelUtil.getAndroidRuntime(getModel());
			// Lowercasing lets a stored "V8" match the "v8" item.
			runtimeCombo.setText(runtime == null ? "" : runtime.toLowerCase()); //$NON-NLS-1$
		}
	}

	@Override
	protected void updateControlsEnablement()
	{
		updateAndroidRuntimeControl();
	}

	/**
	 * The runtime can be chosen for an Android target on an SDK that supports V8.
	 */
	public void updateAndroidRuntimeControl()
	{
		// The disposal check matters because this method is public and also runs from the SDK
		// listener.
		if (runtimeCombo != null && !runtimeCombo.isDisposed())
		{
			// Enabled only when the model has an Android deploy target and the SDK can support V8;
			// otherwise the combo stays visible but disabled.
			runtimeCombo.setEnabled(TiAppModelUtil.isAndroidDeployTarget(getModel())
					&& TiAppModelUtil.canSupportV8(getModel()));
		}
	}

	/**
	 * @return the SDK chosen in the section, as the model holds it (also before the combo is filled), or null when
	 *         it is not installed
	 */
	public SDKEntity getSelectedSDK()
	{
		return TitaniumMobileSDKLocator.getInstance().findVersion(TiAppModelUtil.getSDKVersion(getModel()));
	}

	/**
	 * @return the platforms the chosen SDK builds for
	 */
	public Set<String> getSupportedPlatformSDKs()
	{
		SDKEntity sdk = getSelectedSDK();
		// instanceof is false for null, so an SDK that is not installed, or any non-mobile SDK,
		// yields an empty set.
		if (sdk instanceof MobileSDKEntity)
		{
			return ((MobileSDKEntity) sdk).getSupportedSDKTypes();
		}
		return Collections.emptySet();
	}

	@Override
	public boolean validateSection()
	{
		// The previous message is removed first, so the error disappears once an installed SDK is
		// chosen.
		getManagedForm().getMessageManager().removeMessage(SDK_MESSAGE_KEY, sdkCombo);
		if (getSelectedSDK() == null)
		{
			// The message quotes the combo text, which updateControlsData set to the model's
			// version.
			getManagedForm().getMessageManager().addMessage(SDK_MESSAGE_KEY,
					"The Titanium SDK " + sdkCombo.getText() + " is not installed", null, IMessageProvider.ERROR, //$NON-NLS-1$ //$NON-NLS-2$
					sdkCombo);
			return false;
		}
		return true;
	}
}
