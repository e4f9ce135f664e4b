/*
 * Project creation page that adds a group of deployment-target check boxes and stricter checks for
 * new projects. createPlatformControls builds one box per platform id, and getSelectedItems reads
 * the checked ids back in the boxes' order. validatePage runs after the base checks and on every
 * box toggle, and it rejects a malformed app id, a Java keyword segment, no target or no SDK
 * version.
 */
package com.solroro.titanium.mobile.ui.wizard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.lang.model.SourceVersion;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import com.aptana.core.projects.templates.IProjectTemplate;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.mobile.IMobilePlatform;
import com.solroro.titanium.core.mobile.IMobilePlatformsRegistry;
import com.solroro.titanium.ui.wizard.BasicTitaniumProjectCreationPage;

/**
 * The main page of the new mobile project wizard: the basic settings and the deployment targets.
 */
public class NewMobileProjectCreationPage extends BasicTitaniumProjectCreationPage
{
	/**
	 * Two or more dot-separated segments, each a letter followed by letters, digits or
	 * underscores: "com.example.app" matches, while "app" (no dot) and "com.1app" (a segment
	 * starts with a digit) do not.
	 */
	private static final Pattern APP_ID = Pattern.compile("[a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+"); //$NON-NLS-1$

	/**
	 * Maps each platform id to its check box, and insertion order is kept so the boxes and the
	 * selected ids come out in the same order.
	 */
	private final Map<String, Button> targets = new LinkedHashMap<String, Button>();

	public NewMobileProjectCreationPage(IProjectTemplate template)
	{
		super("newMobileProjectPage", template); //$NON-NLS-1$
		setTitle(ProjectWizardMessages.NewMobileProjectCreationPage_mobileProjectWizardTitle);
		setDescription(ProjectWizardMessages.NewMobileProjectCreationPage_mobileProjectWizardDescription);
	}

	@Override
	protected void createPlatformControls(Composite parent)
	{
		Group group = new Group(parent, SWT.NONE);
		group.setText(ProjectWizardMessages.NewMobileProjectCreationPage_deploymentTargets);
		group.setLayout(GridLayoutFactory.swtDefaults().numColumns(4).create());
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		Map<String, String> platforms = new LinkedHashMap<String, String>();
		platforms.put("iphone", "iPhone"); //$NON-NLS-1$ //$NON-NLS-2$
		platforms.put("ipad", "iPad"); //$NON-NLS-1$ //$NON-NLS-2$
		platforms.put("android", "Android"); //$NON-NLS-1$ //$NON-NLS-2$
		platforms.put("blackberry", "BlackBerry"); //$NON-NLS-1$ //$NON-NLS-2$
		IMobilePlatformsRegistry registry = TitaniumCorePlugin.getDefault().getMobilePlatformRegistry();
		for (String id : registry.getAllPlatformIds())
		{
			IMobilePlatform platform = registry.getPlatformById(id);
			// A registry platform whose type is already a key replaces only the label and keeps
			// its place, while a new type is appended after the built-in four.
			platforms.put(platform.getType(), platform.getName());
		}
		for (Map.Entry<String, String> platform : platforms.entrySet())
		{
			Button button = new Button(group, SWT.CHECK);
			button.setText(platform.getValue());
			// Every target starts checked.
			button.setSelection(true);
			button.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					setPageComplete(validatePage());
				}
			});
			targets.put(platform.getKey(), button);
		}
	}

	@Override
	protected List<String> getSelectedItems()
	{
		List<String> items = new ArrayList<String>();
		for (Map.Entry<String, Button> target : targets.entrySet())
		{
			if (target.getValue().getSelection())
			{
				items.add(target.getKey());
			}
		}
		return items;
	}

	@Override
	protected boolean validatePage()
	{
		boolean valid = super.validatePage();
		// Mobile checks are skipped when the base page is already invalid, when importing, or when
		// no boxes exist yet because createPlatformControls has not run.
		if (!valid || shouldImport() || targets.isEmpty())
		{
			return valid;
		}
		String appId = getAppId();
		if (!APP_ID.matcher(appId).matches())
		{
			setErrorMessage(ProjectWizardMessages.BasicProjectCreationPage_appIdFormatError);
			return false;
		}
		for (String segment : appId.split("\\.")) //$NON-NLS-1$
		{
			// Catches keyword segments that pass APP_ID, for example "new" in "com.example.new".
			if (SourceVersion.isKeyword(segment))
			{
				setErrorMessage(NLS.bind(ProjectWizardMessages.BasicProjectCreationPage_appIdJavaKeywordError, segment));
				return false;
			}
		}
		if (getSelectedItems().isEmpty())
		{
			setErrorMessage(ProjectWizardMessages.NewMobileProjectCreationPage_noTargetPlatformError);
			return false;
		}
		// Rejects both a null and an empty SDK version.
		if (getSDKVersion() == null || getSDKVersion().length() == 0)
		{
			setErrorMessage(ProjectWizardMessages.NewMobileProjectCreationPage_sdk_not_found);
			return false;
		}
		return true;
	}
}
