/*
 * Builds, for one publish type, a cascading menu entry. Its submenu offers publishing and
 * management actions to a signed-in user, or a single learn-more link otherwise. fill runs each
 * time the menu is shown because isDynamic returns true, and it reads targets and URLs fresh from
 * the publish manager on every call. Publish items hand their type, target name and project to
 * PublishListener, which calls openDeployWizard. Manage, preference and learn-more items open a
 * browser or preference dialog directly. The one icon image is created on the first fill, reused
 * afterwards and released in dispose.
 */
package com.solroro.titanium.publish.ui;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.mobile.ui.launching.PublishWizardDialog;
import com.solroro.titanium.publish.AbstractPublishType;
import com.solroro.titanium.publish.IPublishTarget;
import com.solroro.titanium.publish.IPublishType;
import com.solroro.titanium.publish.PublishManager;
import com.solroro.titanium.publish.TitaniumPublishPlugin;
import com.solroro.titanium.publish.ui.wizard.PublishDeploymentWizard;
import com.solroro.titanium.usage.TitaniumFeatureEvent;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.UIUtils;
import com.aptana.ui.util.WorkbenchBrowserUtil;
import com.aptana.usage.StudioAnalytics;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.PreferencesUtil;

@SuppressWarnings("restriction")
public class PublishContributionItem extends ContributionItem {

	protected String publishTypeId;
	private Image deployImage;

	private static final String PUBLISH_LEARN_GENERAL_URL = "http://go.vendor.example/Publish+Provider+Extension"; //$NON-NLS-1$

	/**
	 * Adapter for simple, url-launching items.
	 * 
	 */
	class LaunchSelectionAdapter extends SelectionAdapter {
		String url;

		TitaniumFeatureEvent event;

		/**
		 * The analytics event is built only when a project is selected, so clicks with no selected
		 * project open the browser but send nothing.
		 */
		LaunchSelectionAdapter(String url, String analyticsId, IProject project, Map<String, String> payload) {
			this.url = url;
			// Only send events if we have a project!
			if (project != null) {
				event = new TitaniumFeatureEvent(analyticsId, new TitaniumProject(project), payload);
			}
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			WorkbenchBrowserUtil.launchExternalBrowser(url);
			if (event != null) {
				StudioAnalytics.getInstance().sendEvent(event);
			}
		}
	}

	protected PublishContributionItem(String contributionId, String publishTypeId) {
		super(contributionId);

		this.publishTypeId = publishTypeId;
	}
	
	/**
	 * The publish items are only shown when a user is signed in.
	 */
	protected boolean shouldPopulateMenu() {
		if (TitaniumCorePlugin.getDefault().getUserManager()
				.getSignedInUser() != null) {
			return true;
		}

		return false;
	}

	/**
	 * Each call appends one cascade item. Nothing at all is added when the manager knows no type
	 * for publishTypeId.
	 */
	@SuppressWarnings({ "unused" })
	public void fill(Menu menu, int index) {
		IProject project = UIUtils.getSelectedProject();
		PublishManager publishManager = TitaniumPublishPlugin.getDefault().getPublishManager();
		IPublishType publishType = publishManager.getPublishType(publishTypeId);

		if (publishType == null) {
			return;
		}

		final MenuItem publishMenu = new MenuItem(menu, SWT.CASCADE);
		publishMenu.setText(publishType.getName());
		ImageDescriptor icon = publishType.getIcon();
		if (icon != null) {
			// The image is created once per item and kept for later fills, so repeated fills do
			// not allocate a new SWT image each time; dispose releases it.
			if (deployImage == null) {
				deployImage = icon.createImage();
			}
			publishMenu.setImage(deployImage);
		}
		Menu subMenu = new Menu(publishMenu);
		if (shouldPopulateMenu()) {
			MenuItem publishItem = new MenuItem(subMenu, SWT.PUSH);
			publishItem.setText(Messages.PublishContributionItem_PublishMenuItem);
			// Passes a null target name, unlike the per-target items below, which pass each
			// target's own name.
			publishItem.addSelectionListener(new PublishListener(publishTypeId, null, project));
			new MenuItem(subMenu, SWT.SEPARATOR);
			
			List<IPublishTarget> publishTargets = 
					publishManager.getPublishTargets(publishTypeId);
			
			Map<String,String> manageUrls = new HashMap<String,String>();
			String defaultManageUrl = publishType.getManagePublishTargetUrl(null);
			if (!CollectionsUtil.isEmpty(publishTargets)) {
				for (IPublishTarget publishTarget : publishTargets) {
					publishItem = new MenuItem(subMenu, SWT.PUSH);
					// The {0} placeholder is filled with the target object itself, so the label
					// text comes from its toString.
					publishItem.setText(MessageFormat.format(Messages.PublishContributionItem_PublishToMenuItem, publishTarget));
					publishItem.addSelectionListener(new PublishListener(publishTarget.getType(), publishTarget.getName(),
							project));
					// Keyed by target name, so two targets with the same name keep only the last
					// one's URL.
					manageUrls.put(publishTarget.getName(), 
							publishType.getManagePublishTargetUrl(publishTarget));
				}
			}
			if (!CollectionsUtil.isEmpty(publishTargets)) {
				new MenuItem(subMenu, SWT.SEPARATOR);
			}
			
			// Duplicate URLs are collapsed to choose between one shared manage item and one item
			// per target. Example: if targets A and B both return the default URL, uniqueUrls has
			// one entry equal to the default, so a single Manage item is shown. If A and B return
			// two other distinct URLs, each gets its own named item.
			List<String> uniqueUrls = new ArrayList<String>(manageUrls.values());
			CollectionsUtil.removeDuplicates(uniqueUrls);
			
			if (uniqueUrls.isEmpty() || uniqueUrls.contains(defaultManageUrl))
			{
				// Just manage the default store here
				MenuItem manage = new MenuItem(subMenu, SWT.PUSH);
				manage.setText(Messages.PublishContributionItem_ManageMenuItem);
				String manageUrl = !StringUtil.isEmpty(defaultManageUrl) ? defaultManageUrl : PUBLISH_LEARN_GENERAL_URL;
				// The manage id is used when any target exists and the dashboard id when there are
				// none; {0} is then filled with the lowercased type name.
				String analyticsId = !CollectionsUtil.isEmpty(uniqueUrls) ? "module.{0}.manage" : "module.{0}.dashboard"; //$NON-NLS-1$ //$NON-NLS-2$

				manage.setEnabled(!StringUtil.isEmpty(manageUrl));
				manage.addSelectionListener(new LaunchSelectionAdapter(manageUrl, MessageFormat.format(analyticsId,
						AbstractPublishType.getPublishTypeName(publishType).toLowerCase()), project, null));
			}
			else
			{
				// Create a menu manage for each submit url
				for (String name : manageUrls.keySet())
				{
					// Items follow HashMap key order, not the order of the targets list.
					MenuItem manage = new MenuItem(subMenu, SWT.PUSH);
					manage.setText(MessageFormat.format(Messages.PublishContributionItem_ManageNamedMenuItem, name));
					String manageUrl = manageUrls.get(name);
					manage.setEnabled(!StringUtil.isEmpty(manageUrl));
					manage.addSelectionListener(new LaunchSelectionAdapter(manageUrl, MessageFormat.format("module.{0}.manage", //$NON-NLS-1$
							AbstractPublishType.getPublishTypeName(publishType).toLowerCase()), project, null));
				}
			}

			// The preference item appears only when the type names a preference page.
			boolean hasPreferencePageId = !StringUtil.isEmpty(publishType.getPreferencePageID());
			if (hasPreferencePageId) {
				MenuItem openPreferences = new MenuItem(subMenu, SWT.PUSH);
				openPreferences.setText(Messages.PublishContributionItem_PreferenceMenuItem);
				openPreferences.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						PreferencesUtil.createPreferenceDialogOn(UIUtils.getActiveShell(), publishType
								.getPreferencePageID(), null, null).open();
					}
				});
			}
		} else {
			// learn more
			MenuItem learnMore = new MenuItem(subMenu, SWT.PUSH);
			// Shown to users who are not signed in; disabled when the type gives no URL.
			learnMore.setText(Messages.PublishContributionItem_LearnMoreMenuItem);
			learnMore.setEnabled(!StringUtil.isEmpty(publishType.getUrl()));
			learnMore.addSelectionListener(new LaunchSelectionAdapter(publishType.getUrl(), MessageFormat.format(
					"module.{0}.learnMore", AbstractPublishType.getPublishTypeName( //$NON-NLS-1$
							publishType).toLowerCase()), project, null));
		}

		publishMenu.setMenu(subMenu);
	}

	@Override
	public void dispose() {
		// Releases the cached icon image and clears the field, so a later fill would create a new
		// one.
		if (deployImage != null) {
			deployImage.dispose();
			deployImage = null;
		}
		super.dispose();
	}

	/**
	 * Opens the deployment wizard for a type and optional target name on the given project, or on
	 * the current selection when project is null. It logs and returns without opening anything
	 * when there is no active workbench window or no project can be found.
	 */
	protected void openDeployWizard(final String type, final String name, final IProject project) {
		PublishDeploymentWizard wizard = new PublishDeploymentWizard(type, name);
		final IWorkbenchWindow workbenchWindow = UIUtils.getActiveWorkbenchWindow();
		IProject projectToDeploy = project;

		// Fall back to the current selection when no project was given
		if (projectToDeploy == null) {
			projectToDeploy = UIUtils.getSelectedProject();
		}
		if (workbenchWindow == null) {
			IdeLog.logError(TitaniumPublishPlugin.getDefault(), "Null workspace window", "com.solroro.titanium.publish/debug"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		if (projectToDeploy == null) {
			IdeLog.logError(TitaniumPublishPlugin.getDefault(), "No selected project", "com.solroro.titanium.publish/debug"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		wizard.init(workbenchWindow.getWorkbench(), new StructuredSelection(projectToDeploy));

		// The anonymous dialog hides its progress monitor and adds the publish type's branding
		// controls to the same area.
		PublishWizardDialog dialog = new PublishWizardDialog(UIUtils.getActiveShell(), wizard) {
			@Override
			protected Control createDialogArea(Composite parent) {
				Composite composite = (Composite) super.createDialogArea(parent);
				// Hide progress monitor - we don't need it!
				IProgressMonitor progressMonitor = getProgressMonitor();
				// Setting exclude on the monitor's GridData removes it from the layout, so it
				// takes up no space.
				if (progressMonitor instanceof ProgressMonitorPart) {
					Object layoutData = ((ProgressMonitorPart) progressMonitor).getLayoutData();
					if (layoutData instanceof GridData) {
						((GridData) layoutData).exclude = true;
					}
				}
				return composite;
			}

			@Override
			protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout pmlayout) {
				ProgressMonitorPart part = super.createProgressMonitorPart(composite, pmlayout);
				// Add the branding controls of the publish type
				IPublishType publishType = TitaniumPublishPlugin.getDefault().getPublishManager().getPublishType(type);
				if (publishType != null) {
					Layout layout = composite.getLayout();
					if (layout instanceof GridLayout) {
						// The branding composite spans every column of the parent grid, so it sits
						// on its own full-width row.
						int horizontalSpan = ((GridLayout) layout).numColumns;
						Composite labelComp = new Composite(composite, SWT.NONE);
						labelComp.setLayout(GridLayoutFactory.swtDefaults().create());
						labelComp.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.END).span(horizontalSpan, 1)
								.grab(true, false).create());
						publishType.createBrandingControls(labelComp);
					}
				}
				return part;
			}

		};
		dialog.setPageSize(600, -1);
		dialog.setHelpAvailable(false);
		dialog.create();

		if (dialog.open() == Window.OK) {
			// The wizard may ask to be opened again once it has finished
			Object relaunch = wizard.getWizardModel().get("post_relaunch_wizard"); //$NON-NLS-1$
			if (relaunch != null && ((Boolean) relaunch)) {
				openDeployWizard(type, name, projectToDeploy);
			}
		}
	}

	public boolean isDynamic() {
		// dynamic menus are populated whenever we need to populate the menu;
		// static menu items will only be populated once
		return true;
	}

	/**
	 * Carries the type, target name and project fixed when the menu was filled; a null project is
	 * resolved again from the selection when clicked.
	 */
	public class PublishListener extends SelectionAdapter {
		private final String type;
		private final String name;
		private final IProject project;

		public PublishListener(String type, String name, IProject project) {
			this.type = type;
			this.name = name;
			this.project = project;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			openDeployWizard(this.type, this.name, project);

		}
	}
}
