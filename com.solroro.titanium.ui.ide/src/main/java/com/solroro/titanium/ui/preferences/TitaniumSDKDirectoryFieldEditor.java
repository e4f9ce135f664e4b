package com.solroro.titanium.ui.preferences;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.mobile.ui.preferences.MobileSDKFieldEditor;
import com.solroro.titanium.ui.ide.TitaniumUIIDEPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;

import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The Titanium SDK home: a writable folder with at least one Titanium mobile SDK. The value is kept
 * in the core plug-in's node, where the SDK locator reads it.
 */
class TitaniumSDKDirectoryFieldEditor extends MobileSDKFieldEditor
{
	public TitaniumSDKDirectoryFieldEditor(String name, String labelText, Composite parent)
	{
		super(Messages.TitaniumPreferencePage_titanium_sdk_directory_label, name, labelText, parent);
	}

	@Override
	public void setPreferenceStore(IPreferenceStore store)
	{
		super.setPreferenceStore(store == null ? null : new ScopedPreferenceStore(EclipseUtil.instanceScope(),
				TitaniumCorePlugin.PLUGIN_ID));
	}

	/**
	 * The page saves only its own store: this one is saved here.
	 */
	@Override
	protected void doStore()
	{
		super.doStore();
		try
		{
			((ScopedPreferenceStore) getPreferenceStore()).save();
		}
		catch (IOException e)
		{
			IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), e);
		}
	}

	@Override
	protected boolean isValid(IPath sdkHome)
	{
		if (!new TitaniumMobileSDKLocator(sdkHome).getInitializationStatus().isOK())
		{
			setStatus(IStatus.ERROR, Messages.TitaniumPreferencePage_mobile_sdk_not_found_label);
			return false;
		}
		if (!sdkHome.toFile().canWrite())
		{
			setStatus(IStatus.ERROR, Messages.TitaniumPreferencePage_noSDKWritePermissions);
			return false;
		}
		return true;
	}
}
