/*
 * Provides a multi-page form editor for a tiapp.xml file, where a form page and an XML source page
 * are both given one ITiAppModel loaded from the file's OS path, plus an optional manifest model
 * from a sibling file. init must run before addPages: init registers the project listener, and
 * addPages records the file location, SDK version and Android runtime that doSave later compares
 * against. On save, doSave commits the form and saves the source page. It then updates the project
 * when deploy targets changed, tells project listeners which platforms were added, and may
 * schedule a background job that re-imports content assist metadata or runs a clean build. A
 * nested listener closes the editor when its project is closed or deleted.
 */
package com.solroro.titanium.ui.ide.tiappEditor;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.TiModelFactory;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.core.tiapp.TiManifestModel;
import com.solroro.titanium.mobile.ContentAssistMetadataUtils;
import com.solroro.titanium.ui.ide.TitaniumUIIDEPlugin;
import com.solroro.titanium.ui.tiappeditor.TiAppChangeEvent;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.projects.listeners.IStudioProjectListener;
import com.aptana.projects.listeners.StudioProjectListenersManager;
import com.aptana.ui.util.UIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Set;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.ide.FileStoreEditorInput;

public class TiAppEditor extends FormEditor
{
	/**
	 * Name of the file that addPages looks for in the directory holding tiapp.xml; the manifest
	 * model is loaded only when it exists.
	 */
	private static final String MANIFEST = "manifest"; //$NON-NLS-1$

	/**
	 * Both pages receive this same model instance; it stays null when addPages could not resolve
	 * the input to a file.
	 */
	private ITiAppModel tiAppModel;
	/**
	 * Stays null when no manifest file sits next to tiapp.xml or loading it failed; the form page
	 * receives it either way.
	 */
	private TiManifestModel tiManifestModel;
	/**
	 * Index returned by addPage for the source page, used by doSave and getAdapter; it keeps its
	 * default of 0 if the source page was never added.
	 */
	private int xmlSourcePageIndex;
	/**
	 * Created only when the input adapts to a workspace resource, so it is null for external files
	 * and dispose checks for that.
	 */
	private ProjectChangeListener projectChangeListener;
	/**
	 * SDK version recorded when pages were added and after each save that changed it; doSave
	 * compares the project's current version against it to decide whether to swap content assist
	 * metadata.
	 */
	private String currentVersion;
	/**
	 * Android runtime last read from the model; a save that switches it to another value, or
	 * removes one that was set, triggers a clean build.
	 */
	private String currentAndroidRuntime;
	/**
	 * OS path of tiapp.xml, used both to build the model and to re-read the on-disk copy at the
	 * start of each save.
	 */
	private String fileLocation;

	/**
	 * Create a new TiAppEditor
	 */
	public TiAppEditor()
	{
	}

	/**
	 * Create a FormToolkit with our shared colors
	 */
	@Override
	protected FormToolkit createToolkit(Display display)
	{
		// Builds the toolkit from the plugin's form colors for this display, so the pages share
		// that palette.
		return new FormToolkit(TitaniumUIIDEPlugin.getDefault().getFormColors(display));
	}

	/**
	 * Initializes the part.
	 */
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException
	{
		super.init(site, editorInput);

		// Only inputs that adapt to an IResource get a project listener; files opened from outside
		// the workspace are not closed on project events.
		Object resource = editorInput.getAdapter(IResource.class);
		if (resource != null)
		{
			projectChangeListener = new ProjectChangeListener(((IResource) resource).getProject());
		}
	}

	/**
	 * Adds the Form Page and Source page.
	 */
	protected void addPages()
	{
		IEditorInput input = getEditorInput();
		// Workspace inputs adapt to an IResource; for external files the adapter gives null and
		// the input's URI is turned into a java.io.File instead.
		Object resource = input.getAdapter(IResource.class);
		if (resource == null)
		{
			if (input instanceof FileStoreEditorInput)
			{
				URI uri = ((FileStoreEditorInput) input).getURI();
				IFileStore store = EFS.getLocalFileSystem().getStore(uri);
				try
				{
					// A CoreException here leaves resource null, so the error branch below logs
					// that no editor could be created and no pages are added.
					resource = store.toLocalFile(0, null);
				}
				catch (CoreException e)
				{
				}
			}
		}
		else
		{
			// The SDK version is recorded only for workspace files, so currentVersion stays null
			// for external ones.
			IProject project = ((IResource) resource).getProject();
			currentVersion = TitaniumMobileSDKTools.getProjectSDKVersion(project);
		}
		try
		{
			// Anything other than an IFile or a File, such as a folder or project resource, goes
			// to the error branch and no pages are added.
			if (resource != null
					&& (resource instanceof IFile || resource instanceof File))
			{
				if (resource instanceof IFile) {
					fileLocation = ((IFile)resource).getLocation().toOSString();
				} else {
					fileLocation = ((File) resource).getAbsolutePath();
				}
				// The model is read from the file system path rather than through the workspace,
				// so both input kinds load the same way.
				tiAppModel = TiModelFactory.createTiAppModel(Path
						.fromOSString(fileLocation));
				currentAndroidRuntime = TiAppModelUtil
						.getAndroidRuntime(tiAppModel);
				try {
					// Failures while loading the manifest are logged but do not stop the pages
					// from opening; tiManifestModel then stays null.
					File manifestFile = new File(
							new File(fileLocation).getParentFile(), MANIFEST);
					if (manifestFile.exists()) {
						tiManifestModel = TiModelFactory
								.createTiManifestModel(manifestFile);
					}
				} catch (Exception e) {
					IdeLog.logError(TitaniumUIIDEPlugin.getDefault(),
							"Error loading the manifest model", e); //$NON-NLS-1$
				}
				// The form page is added first, before the source page.
				addPage(new TiAppFormPage(this, tiAppModel, tiManifestModel));
				xmlSourcePageIndex = addPage(new TiAppXMLSourcePage(this,
						"tiapp.xml", tiAppModel), getEditorInput()); //$NON-NLS-1$
			}
			else
			{
				IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), "Could not create a tiapp.xml editor."); //$NON-NLS-1$
			}
		}
		catch (PartInitException e)
		{
			IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), e);
		}
		catch (FileNotFoundException e)
		{
			// Raised by createTiAppModel when the path does not point to a readable tiapp.xml.
			IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), MessageFormat.format("The tiapp.xml could not be located at the given path - {0}", fileLocation), e); //$NON-NLS-1$
		}
	}

	/**
	 * Save the FormPage in an appropriate way and update the content assist metadata when needed
	 */
	public void doSave(IProgressMonitor monitor)
	{
		// Targets are read from the copy on disk before the pages are committed, so they describe
		// the state before this save; they stay null if the file cannot be read.
		Set<String> originalDeployTargets = null;
		try
		{
			ITiAppModel original = TiModelFactory
					.createTiAppModel(Path.fromOSString(fileLocation));
			
			if (original != null) {
				originalDeployTargets = TiAppModelUtil
						.getDeployTargetsTypes(original);
			}
		}
		catch (FileNotFoundException e)
		{
			// Should never occur since we have already loaded it before
			IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), MessageFormat.format("The tiapp.xml could not be located at the given path - {0}", fileLocation), e); //$NON-NLS-1$
		}
		
		// Commit the changes
		commitPages(true);

		// Save the XML Source page changes
		IEditorPart xmlEditor = getEditor(xmlSourcePageIndex);
		// Writes the committed contents through the source page's own doSave, after marking that
		// page inactive.
		if (xmlEditor != null)
		{
			((IFormPage) xmlEditor).setActive(false);
			xmlEditor.doSave(monitor);
		}
		
		IEditorInput input = getEditorInput();
		IProject project = null;
		// Project-level steps below run only for workspace inputs; external files go straight to
		// the cancel check and the dirty-state refresh.
		Object resource = input.getAdapter(IResource.class);
		if (resource != null)
		{
			project = ((IResource) resource).getProject();
		}
		if(project != null)
		{
			// The deploy targets section exists only for mobile models, so for desktop models it
			// is null, the project update is skipped, and no added platforms are reported.
			TiAppFormPage overviewPage = (TiAppFormPage) findPage(TiAppFormPage.PAGE_ID);
			TiAppDeployTargetsSection deployTargetSection = overviewPage.getDeployTargetsSection();
			Set<String> currentDeployTargets = deployTargetSection != null ? deployTargetSection
					.getSelectedDeployTargets() : null;
			// Update the project's deploy targets
			if (deployTargetSection != null && deployTargetSection.isDeployTargetsUpdateRequired())
			{
				// The command handler is chosen by the SDK version in the model, which already
				// holds the committed edits.
				ITitaniumSDKCommandsHandler commandHandler = TitaniumCorePlugin.getCommandHandler(TiAppModelUtil.getSDKVersion(tiAppModel));
				IStatus status = commandHandler.updateProject(project, currentDeployTargets, monitor);

				// The list of detected targets should be reset/updated only if the update was successful
				if (status.isOK())
				{
					deployTargetSection.initDetectedTargets();
				}
				else
				{
					IdeLog.log(TitaniumUIIDEPlugin.getDefault(), status);
				}
			}
			
			// Get project listeners on mobile projects
			IStudioProjectListener[] projectListeners = StudioProjectListenersManager
					.getManager().getProjectListeners(
							new String[] { "com.solroro.titanium.mobile.nature" }); //$NON-NLS-1$

			// Notify listeners of platform-specific target changes
			if (!ArrayUtil.isEmpty(projectListeners)) {
				// Example: disk copy had {android, iphone} and the section now selects {android,
				// iphone, ipad}; removeAll leaves {ipad}, which becomes the added platforms. With
				// no original targets, every selected target counts as added.
				TiAppChangeEvent event = new TiAppChangeEvent(project);
				if (currentDeployTargets != null && !CollectionsUtil.isEmpty(originalDeployTargets)) {
					currentDeployTargets.removeAll(originalDeployTargets);
				}
				if (!CollectionsUtil.isEmpty(currentDeployTargets)) {
					event.setAddedPlatforms(currentDeployTargets
							.toArray(new String[currentDeployTargets.size()]));
				}
				// Cancelling the save monitor stops notifying the remaining listeners; each
				// listener gets its own NullProgressMonitor, so it cannot report progress to or
				// see the save monitor.
				for (IStudioProjectListener listener : projectListeners) {
					if (monitor.isCanceled()) {
						break;
					}
					IStatus status = listener.projectChanged(event,
							new NullProgressMonitor());
					// A failing listener is only logged and does not stop the loop.
					if (!status.isOK()) {
						IdeLog.logError(TitaniumUIIDEPlugin.getDefault(),
								status.getMessage());
					}
				}
			}

			
		}

		// Return if monitor has been cancelled
		if(monitor.isCanceled())
		{
			// On cancellation the SDK and runtime checks and the dirty-state refresh are all
			// skipped.
			return;
		}
		
		if(project != null)
		{
			// Re-import the content assist metadata if the SDK version has changed
			boolean isMobile = !TiAppModelUtil.isDesktopModel(tiAppModel);
			boolean clean = false;
			// Held in a one-element array so the anonymous Job below can read it, since captured
			// locals must be effectively final.
			boolean updateACSIndex[] = new boolean[1];
			String newSdkVersion = TitaniumMobileSDKTools.getProjectSDKVersion(project);
			// Example: currentVersion 3.1.0 and project now on 3.2.0 for a mobile model: metadata
			// for 3.1.0 is removed, currentVersion becomes 3.2.0, and an import is queued. A null
			// new version changes nothing.
			if (newSdkVersion != null
					&& isMobile
					&& !newSdkVersion.equals(currentVersion)) {
				ContentAssistMetadataUtils.deportContentAssistMetadata(project,
						currentVersion, monitor);
				currentVersion = newSdkVersion;
				updateACSIndex[0] = true;
			}
			// If not then check for an android runtime change
			if(isMobile && !updateACSIndex[0])
			{
				// Skipped when the SDK version changed, so currentAndroidRuntime keeps its older
				// value until a later save. Example: "a" to null cleans, "a" to "a" does not, null
				// to "b" cleans.
				String runtime = TiAppModelUtil.getAndroidRuntime(tiAppModel);
				if(runtime == null)
				{
					// Runtime has been removed, so if we had one before, we'll clean
					clean = !StringUtil.isEmpty(currentAndroidRuntime);
				}
				else
				{
					// Only clean/build if runtime was changed to a different one than current
					clean = !runtime.equals(currentAndroidRuntime);
				}
				// Finally update runtime
				currentAndroidRuntime = runtime;
			}
				
			// The import or build runs in a background Job, so the save returns without waiting
			// for it.
			if(clean || updateACSIndex[0])
			{
				final IProject finalProject = project;
				Job updateACSJob = new Job(Messages.TiAppEditor_UpdateContentAssistJob_lbl)
				{
					@Override
					protected IStatus run(IProgressMonitor monitor)
					{
						// A build follows unless an import was requested and returned true; a
						// runtime-only change always builds. The job reports OK even when the
						// build fails, logging the error instead.
						boolean needToBuild = true;
						if (updateACSIndex[0]) {
							needToBuild = !ContentAssistMetadataUtils
									.importContentAssistMetadata(finalProject,
											monitor);
						}
						if(needToBuild)
						{
							try
							{
								finalProject.build(IncrementalProjectBuilder.CLEAN_BUILD, "com.solroro.titanium.core.builder", null, monitor); //$NON-NLS-1$
							}
							catch (CoreException e)
							{
								IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), e);
							}
						}
						return Status.OK_STATUS;
					}
				};
				updateACSJob.schedule();
			}
		}
		
		// Refreshes the dirty state after the pages have been committed and saved.
		this.editorDirtyStateChanged();
	}

	/**
	 * This editor does not support save as.
	 */
	public void doSaveAs()
	{
	}

	public boolean isSaveAsAllowed()
	{
		// Keeps Save As unavailable, matching the empty doSaveAs.
		return false;
	}

	@Override
	public Object getAdapter(Class adapter)
	{
		// The source page is asked first, so its adapters win over the form editor's own; only a
		// null answer falls back to super.
		IEditorPart xmlEditor = getEditor(xmlSourcePageIndex);
		if (xmlEditor != null)
		{
			Object adapterObj = xmlEditor.getAdapter(adapter);
			if (adapterObj != null)
			{
				return adapterObj;
			}
		}
		return super.getAdapter(adapter);
	}
	
	/**
	* (non-Javadoc)	 
	* @see org.eclipse.ui.part.WorkbenchPart#dispose()
	*/
	public void dispose() {
		// Removes the workspace listener registered in the ProjectChangeListener constructor;
		// skipped when init created none.
		if (projectChangeListener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(projectChangeListener);
		}
		super.dispose();
	}	
	
	/**
	 * Closes the editor when its project is closed or deleted.
	 */
	private class ProjectChangeListener implements IResourceChangeListener
	{
		private IProject project;

		/**
		 * Registers itself for pre-close and pre-delete events on construction, so creating it is
		 * enough to start listening; a null project registers nothing.
		 */
		public ProjectChangeListener(IProject project)
		{
			this.project = project;

			if (project != null)
			{
				ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.PRE_CLOSE
						| IResourceChangeEvent.PRE_DELETE);
			}
		}

		public void resourceChanged(final IResourceChangeEvent event)
		{
			IResource resource = event.getResource();
			// For these event types the resource is the project being closed or deleted; events
			// for other projects are ignored.
			if (resource != null && project.equals(resource.getProject()))
			{
				// syncExec runs the close on the UI thread and blocks the notifying thread until
				// it finishes, so the editor is handled before the project goes away.
				UIUtils.getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						// The site or page may already be gone while the editor is being torn
						// down; then nothing is done.
						IWorkbenchPartSite site = getSite();
						if (site == null)
						{
							return;
						}
	
						IWorkbenchPage page = site.getPage();
						if (page == null)
						{
							return;
						}
	
						if (event.getType() == IResourceChangeEvent.PRE_CLOSE)
						{
							// Only close on project close when there are no unsaved changes
							if (!isDirty())
							{
								page.closeEditor(TiAppEditor.this, true);
							}
						}
						else
						{
							// On delete the editor is closed with save set to false, so unsaved
							// edits are dropped.
							page.closeEditor(TiAppEditor.this, false);
						}
					}
				});
			}
		}
	}
}
