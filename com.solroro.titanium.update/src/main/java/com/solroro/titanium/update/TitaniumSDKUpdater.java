/*
 * Finds newer Titanium SDK, module, component, Node.js and NPM releases and installs the ones the
 * caller selects. SDK releases come from a JSON release list fetched over HTTP; the other kinds
 * come from the Node packages provider, a single Node release object, or the release provider
 * manager. Each source is cached in a field or provider, filtered to out-of-date and relevant
 * entries, and cleared together by bustCache. The update methods check the SDK directory first.
 * Installs then run either inside a modal progress dialog or in one background Job at a time, with
 * dialogs and listener callbacks once the job is done.
 */
package com.solroro.titanium.update;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.nodejs.core.INodePackagesProvider;
import com.solroro.titanium.nodejs.core.NPMConfigurationComponent;
import com.solroro.titanium.nodejs.core.NodeJSCorePlugin;
import com.solroro.titanium.nodejs.core.terminal.NPMInstallerCommand;
import com.solroro.titanium.update.ITitaniumReleaseProviderManager.ReleaseType;
import com.solroro.titanium.update.internal.TitaniumNPMRelease;
import com.solroro.titanium.update.internal.TitaniumNodeRelease;
import com.solroro.titanium.update.internal.TitaniumSDKRelease;
import com.solroro.titanium.update.terminal.NPMTerminalInstaller;
import com.aptana.core.IFilter;
import com.aptana.core.IMap;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ChainedFilter;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.IInjectBlock;
import com.aptana.core.util.IOUtil;
import com.aptana.core.util.ProgressMonitorInterrupter;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.URLUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.jetty.util.epl.ajax.JSON;
import com.aptana.js.core.JSCorePlugin;
import com.aptana.js.core.node.INodePackageManager;
import com.aptana.ui.util.UIUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Handles checking for latest SDKs and modules and installing them if available
 * 
 */
public class TitaniumSDKUpdater
{
	/**
	 * Default release-list endpoint, used when the titanium.releaseListUrl system property is not
	 * set. Query parameters are appended to it at request time.
	 */
	public static final String RELEASE_LIST_URL = "https://api.sdkvendor.example/p/v2/release-list?name=mobilesdk"; //$NON-NLS-1$
	public static final String MODULE_LIST_URL = "http://preview.sdkvendor.example/modules.json"; //$NON-NLS-1$
	/**
	 * Sent as the "limit" query parameter of the release-list request.
	 */
	private static final String LIMIT = "5"; //$NON-NLS-1$
	private static final String STUDIO_GUID = "<studio-guid>"; //$NON-NLS-1$
	/**
	 * The 32/64-bit Linux and OS X strings below are build_type query values that getBuildType
	 * chooses by OS and architecture.
	 */
	private static final String LINUX_64_I386 = "64bit_i386"; //$NON-NLS-1$
	private static final String LINUX_32_I386 = "32bit_i386"; //$NON-NLS-1$
	private static final String OSX_BUILD_TYPE = "10.5_i386"; //$NON-NLS-1$
	private static final String MOBILE_SDK = "mobilesdk"; //$NON-NLS-1$
	/**
	 * The RELEASE_* keys read fields of each JSON release entry; RELEASE_OS also names the "os"
	 * query parameter.
	 */
	private static final String RELEASE_OS = "os"; //$NON-NLS-1$
	private static final String RELEASE_VERSION = "version"; //$NON-NLS-1$
	private static final String RELEASE_URL = "url"; //$NON-NLS-1$
	private static final String RELEASE_BUILD_TYPE = "build_type"; //$NON-NLS-1$
	private static final String RELEASE_NAME = "name"; //$NON-NLS-1$

	/**
	 * Shared by static and instance code. The constructor rewrites the Mac OS value to "osx", so
	 * its value depends on whether getInstance has run yet.
	 */
	private static String os = Platform.getOS();

	private static TitaniumSDKUpdater instance;
	/**
	 * Resolved by the constructor. getSDKReleases passes it to the static fetch.
	 */
	private static String release_list_url;
	/**
	 * The job from the most recent background update. update refuses to start a new one while this
	 * job's state is anything other than Job.NONE.
	 */
	private static Job updateJob;

	
	/**
	 * DescendingVersionComparator
	 */
	private static final class DescendingVersionComparator implements Comparator<TitaniumRelease>
	{
		@Override
		public int compare(TitaniumRelease o1, TitaniumRelease o2)
		{
			// Arguments are swapped so higher versions sort first; for example 3.1.0 comes before
			// 3.0.2. getLatestSDKRelease relies on index 0 being the newest.
			return VersionUtil.compareVersions(o2.getVersion(), o1.getVersion());
		}
	}
	
	/**
	 * Listener
	 */
	public interface Listener
	{
		void updateCompleted();
	}

	/**
	 *  NotInstalledFilter
	 */
	private static final class NotInstalledFilter implements IFilter<TitaniumRelease>
	{
		@Override
		public boolean include(TitaniumRelease item) {
			// An SDK release counts as not installed only when it is not installed and the SDK
			// locator reports no latest version at all. So an uninstalled 3.1.0 is excluded while
			// any SDK, such as 3.0.2, is present.
			if (item instanceof TitaniumSDKRelease){
				if (!item.isInstalled() && TitaniumMobileSDKLocator.getInstance().getLatestVersion() ==null){
					return true;
				}
				return false;
			}
			// Any other release type is included exactly when it is not installed.
			return !(item.isInstalled());
		}
	}

	/**
	 *  OutOfDateReleaseFilter
	 */
	private final class OutOfDateReleaseFilter implements IFilter<TitaniumRelease>
	{
		@Override
		public boolean include(TitaniumRelease item)
		{
			// Keeps only releases that are not already the latest, which makes the "out-of-date"
			// selection.
			return !item.isLatest();
		}
	}
	
	/**
	 * RelevantReleaseFilter 
	 */
	private static final class RelevantReleaseFilter implements IFilter<TitaniumRelease>
	{
		@Override
		public boolean include(TitaniumRelease item)
		{
			// Drops releases that report themselves as not relevant.
			return item.isRelevant();
		}
	}

	/**
	 * Kept in registration order; adding a listener that is already present has no effect.
	 */
	private Set<Listener> updateListeners;
	/**
	 * Caches that are filled lazily by the getters and set to null by bustCache. The filter step
	 * trims them in place, so each cache holds only entries that passed filtering.
	 */
	private List<TitaniumRelease> fNPMUpdates;
	private List<TitaniumRelease> fNodeUpdates;
	private List<TitaniumRelease> fSDKUpdates;

	/**
	 * TitaniumSDKUpdater
	 */
	private TitaniumSDKUpdater()
	{
		// A system property can redirect the release list, for example to a test server; otherwise
		// the built-in URL is used.
		release_list_url = System.getProperty("titanium.releaseListUrl"); //$NON-NLS-1$

		if (release_list_url == null)
		{
			release_list_url = TitaniumSDKUpdater.RELEASE_LIST_URL;
		}

		// Platform reports Mac OS as "macosx", but the "os" query parameter is sent as "osx".
		// getBuildType accepts both spellings because the static fetch may run before this
		// constructor.
		if (Platform.OS_MACOSX.equals(os))
		{
			os = "osx"; //$NON-NLS-1$
		}

		this.updateListeners = new LinkedHashSet<Listener>();
	}

	/**
	 * getInstance
	 */
	public synchronized static TitaniumSDKUpdater getInstance()
	{
		// Lazy singleton. The synchronized method ensures only one instance is created, and with
		// it only one rewrite of the shared static fields.
		if (instance == null)
		{
			instance = new TitaniumSDKUpdater();
		}
		return instance;
	}

	/**
	 * hasSDKUpdates
	 * 
	 * @return true if there are any SDKs available to update, false otherwise
	 * @throws CoreException 
	 */
	public boolean hasSDKUpdates() throws CoreException
	{
		// Passes true so the SDK directory is checked, and restored or created if needed, before
		// releases are looked up.
		return this.hasSDKUpdates(true);
	}
	/**
	 * hasUpdates
	 * @return true if there are any updates available; false otherwise.
	 * @throws CoreException
	 */
	public boolean hasUpdates() throws CoreException 
	{
		return hasUpdates(false);
	}

	/**
	 * hasUpdates
	 * 
	 * @param ignoreCache
	 * @return true if there are any updates available; false otherwise.
	 * @throws CoreException
	 */
	public boolean hasUpdates(boolean ignoreCache) throws CoreException 
	{
		// Clears every cache first, so the checks below fetch again from the network and
		// providers.
		if(ignoreCache) {
			bustCache();
		}
		// The checks short-circuit in this order, so later sources are only queried when earlier
		// ones report nothing. Any CoreException from the SDK fetch propagates and skips the rest.
		return hasSDKUpdates() || hasModuleUpdates() || hasNodeUpdates() || hasNPMUpdates(true) || hasComponentUpdates();
	}

	/**
	 * hasSDKUpdates
	 * @param ignoreNoSDKCondition
	 * @return true if there are any SDKs available to update, false otherwise
	 * @throws CoreException
	 */
	private boolean hasSDKUpdates(boolean ignoreNoSDKCondition) throws CoreException
	{
		if (!isUpdatePluginActive()) {
			return false;
		}

		if(ignoreNoSDKCondition) {
			// If the SDK directory is not a writable directory, this reports no updates rather
			// than offering an SDK that could not be installed there.
			IStatus sdkDirStatus = checkTitaniumSDKDir();
			if(!sdkDirStatus.isOK()) {
				return false;
			}
		}
		
		// getLatestSDKRelease returns non-null only when the newest fetched release is not
		// installed.
		if(getLatestSDKRelease() != null) {
			return true;
		}
		
		return false;
	}

	/**
	 * hasModuleUpdates
	 * 
	 * @return true if there are any module updates available; false otherwise.
	 * @throws CoreException
	 */
	private boolean hasModuleUpdates() throws CoreException {
		// Modules and components share one path: the provider's release list for the type,
		// filtered to out-of-date and relevant entries.
		return !getTitaniumReleaseUpdates(ReleaseType.MODULE).isEmpty();
	}

	/**
	 * hasComponentUpdates
	 * 
	 * @return true if there any component updates available; false otherwise;
	 */
	private boolean hasComponentUpdates() {
		return !getTitaniumReleaseUpdates(ReleaseType.COMPONENT).isEmpty();
	}

	/**
	 * isUpdatePluginActive
	 * 
	 * @return true if titanium.update plugin is not null, false otherwise
	 */
	private boolean isUpdatePluginActive() {
		// The plugin default is null when the update plugin is not running. The getters then
		// return empty lists instead of touching plugin services.
		if (TitaniumUpdatePlugin.getDefault() != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * hasNPMUpdates
	 * 
	 * @return true if there are updates
	 */
	private boolean hasNPMUpdates(boolean useCache) {

		// With true, the NPM list is rebuilt from the package provider rather than taken from the
		// cache.
		return !getNPMUpdates(useCache).isEmpty();
	}

	/**
	 * hasNodeUpdates
	 * 
	 * @return true if new Node.js package updates
	 */
	private boolean hasNodeUpdates() {
		// Asks the single Node.js release whether it is out of date and relevant.
		return !getNodeUpdates().isEmpty();
	}
	
	/**
	 * Collects the selectable updates in a fixed order: Node, newest SDK, modules, NPM packages,
	 * components.
	 */
	public List<TitaniumRelease> getAvailableUpdates() {
		ArrayList<TitaniumRelease> releases = new ArrayList<TitaniumRelease>();
		TitaniumRelease release = null;
		
		releases.addAll(getNodeUpdates());
		// The SDK fetch and the module lookup share this try. A CoreException, such as a network
		// failure, drops both the SDK entry and the module updates, and the other sources are
		// still added.
		try {
			release = getLatestSDKRelease();
			if(release != null){
				releases.add(release);
			}
			releases.addAll(getTitaniumReleaseUpdates(ReleaseType.MODULE));
		} catch (CoreException e) {
			// ignore for now
		}
		// Passes false, so an NPM list already cached by hasUpdates is reused.
		releases.addAll(getNPMUpdates(false));
		releases.addAll(getTitaniumReleaseUpdates(ReleaseType.COMPONENT));
		
		releases.trimToSize();
		
		return releases;
	}

	/**
	 * update
	 * 
	 * @param waitForCompletion
	 * @return IStatus
	 */
	public IStatus update(boolean waitForCompletion) {
		// Installs everything currently available, with an empty password and no password-only
		// updates.
		List<TitaniumRelease> updatables = getAvailableUpdates();
		
		return update(updatables, waitForCompletion);
	}

	/**
	 * update
	 * 
	 * @param upgrades
	 * @param waitForCompletion
	 * @return
	 */
	public IStatus update(List<TitaniumRelease> upgrades,
			boolean waitForCompletion) {

		// The password is an empty char array, not null, so install implementations always get an
		// array.
		return update(upgrades, "".toCharArray(), waitForCompletion);
	}

	/**
	 * update
	 * 
	 * @param upgrades
	 * @param password
	 * @param waitForCompletion
	 * @return an IStatus object
	 */
	public IStatus update(List<TitaniumRelease> upgrades, char[] password,
			boolean waitForCompletion) {
		// Passes null for the password-required list, so the completion listener starts no sudo
		// terminal install.
		return update(upgrades, null, password, waitForCompletion);
	}
	
	/**
	 * getReleaseListFromURL
	 * 
	 * @param url
	 * @return List of valid Titanium releases filtered from the release list URL
	 * @throws CoreException
	 */
	public static List<TitaniumRelease> getReleaseListFromURL(String url)
	throws CoreException {
		List<TitaniumRelease> sdkReleases = new ArrayList<TitaniumRelease>();
		HttpURLConnection connection = null;
		
		try {
			// Request parameters are the SDK name, platform build type, os, result limit and GUID.
			// URLUtil's defaults are added last, so any key they share replaces the value set
			// above.
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("name", MOBILE_SDK);
			parameters.put("build_type", getBuildType());
			parameters.put(RELEASE_OS, os);
			parameters.put("limit", LIMIT); //$NON-NLS-1$
			parameters.put("guid",STUDIO_GUID); //$NON-NLS-1$
			parameters.putAll(URLUtil.getDefaultParameters());
			
			URL newReleaseUrl = URLUtil.appendParameters(new URL(url), parameters);
					
			IdeLog.logInfo(
					TitaniumUpdatePlugin.getDefault(), 
					MessageFormat.format(
							"Retrieving the list of Titanium {0} from URL: {1}", //$NON-NLS-1$
							MOBILE_SDK,
							MessageFormat.format("{0}", newReleaseUrl)), //$NON-NLS-1$
							"com.solroro.titanium.update/debug/sdk_update"); //$NON-NLS-1$
			
			connection = createConnection(newReleaseUrl);
			// Reads the whole response body as a string before parsing.
			String input = IOUtil.read(connection.getInputStream());
			IdeLog.logInfo(
					TitaniumUpdatePlugin.getDefault(),
					MessageFormat.format("Available Titanium {0}: {1}", MOBILE_SDK, input), //$NON-NLS-1$
					"com.solroro.titanium.update/debug/sdk_update"); //$NON-NLS-1$
			// The response is expected to be a JSON object with a "releases" array whose entries
			// are string maps carrying name, version, url and build_type.
			@SuppressWarnings("unchecked")
			Map<String, Object> response = (Map<String, Object>) JSON.parse(input);
			Object[] releases = (Object[]) response.get("releases"); //$NON-NLS-1$
			for (Object item : releases)
			{
				@SuppressWarnings("unchecked")
				Map<String, String> release = (Map<String,String>) item;
				// Entries whose name is not the mobile SDK are skipped. The rest become
				// TitaniumSDKRelease objects built from version, URL and build type.
				if(MOBILE_SDK.equals(release.get(RELEASE_NAME)))
				{
					sdkReleases.add(new TitaniumSDKRelease(
							release.get(RELEASE_VERSION),
							
							release.get(RELEASE_URL), 
							release.get(RELEASE_BUILD_TYPE)));
				}
			}
		} catch (IOException e) {
			// A connection or read failure is logged with the original URL and rethrown as a
			// CoreException carrying the network-failure message.
			IdeLog.logError(
					TitaniumUpdatePlugin.getDefault(), 
					MessageFormat.format(
							Messages.TitaniumSDKUpdater_release_list_error, 
									url), 
									e, 
									"com.solroro.titanium.update/debug/sdk_update"); //$NON-NLS-1$

			throw new CoreException(new Status(Status.ERROR, 
					"com.solroro.titanium.update", //$NON-NLS-1$
					MessageFormat.format(Messages.TitaniumSDKUpdater_update_network_failure, EclipseUtil.getStudioPrefix()), e));
		} finally {
			// Runs on success and failure alike, whenever the connection was opened.
			if (connection != null) {
				connection.disconnect();
			}
		}

		// Filtering happens after the connection is closed. The sort leaves the newest relevant
		// release at index 0.
		CollectionsUtil.filterInPlace(sdkReleases, new RelevantReleaseFilter());
		Collections.sort(sdkReleases, new DescendingVersionComparator());

		IdeLog.logInfo(TitaniumUpdatePlugin.getDefault(), 
				MessageFormat.format("Found valid {0} releases {1}", MOBILE_SDK, Arrays.deepToString(sdkReleases.toArray())), "com.solroro.titanium.update/debug/sdk_update"); //$NON-NLS-1$ //$NON-NLS-2$
		// Returns a new list for each call; getSDKReleases caches it.
		return sdkReleases;
	}

	/**
	 * checkTitaniumSDKDir
	 * 
	 * @return IStatus
	 */
	protected IStatus checkTitaniumSDKDir()
	{
		// Check if the SDK directory is set properly to avoid overwriting a lost preference
		String titaniumSDKRoot = Platform.getPreferencesService().getString("com.solroro.titanium.core", "TITANIUM_SDK_PATH", "", new IScopeContext[] { EclipseUtil.instanceScope(), EclipseUtil.defaultScope() }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The path is looked up in the instance scope, then the default scope. If it comes back
		// empty, the default-scope value is written into the instance scope.
		if (StringUtil.isEmpty(titaniumSDKRoot)) {
			IEclipsePreferences defaultStore = EclipseUtil.defaultScope().getNode("com.solroro.titanium.core"); //$NON-NLS-1$
			IEclipsePreferences instanceStore = EclipseUtil.instanceScope().getNode("com.solroro.titanium.core"); //$NON-NLS-1$
			titaniumSDKRoot = defaultStore.get("TITANIUM_SDK_PATH", ""); //$NON-NLS-1$ //$NON-NLS-2$
			instanceStore.put("TITANIUM_SDK_PATH", titaniumSDKRoot); //$NON-NLS-1$
			try {
				// Flushing persists the restored path. The SDK manager then refreshes the mobile
				// SDK locator so it sees the restored directory.
				instanceStore.flush();
				TitaniumCorePlugin.getDefault().getSDKManager().update(TitaniumMobileSDKLocator.class);
				IdeLog.logInfo(TitaniumUpdatePlugin.getDefault(), MessageFormat.format("Restored the Titanium SDK directory to ''{0}''", titaniumSDKRoot), "com.solroro.titanium.update/debug/sdk_update"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (BackingStoreException e) {
				String message = Messages.TitaniumSDKUpdater_errorRestoringSDKPath;
				IdeLog.logError(TitaniumUpdatePlugin.getDefault(), message, e);
				// If the restored preference cannot be saved, an ERROR status is returned before
				// any directory is created.
				return new Status(IStatus.ERROR, "com.solroro.titanium.update", message); //$NON-NLS-1$
			}
		}
		
		File dir = new File(titaniumSDKRoot);
		// Creates the directory and any missing parents when it is absent. An exception is only
		// logged as a warning, because the writability check below decides the result.
		if (!dir.isDirectory())
		{
			try {
				dir.mkdirs();
			} catch (Exception e) {
				IdeLog.logWarning(
						TitaniumUpdatePlugin.getDefault(),
						"Failed to create a Titanium SDK directory at " + titaniumSDKRoot, //$NON-NLS-1$
						"com.solroro.titanium.update/debug/sdk_update"); //$NON-NLS-1$
			}
		}
		// The final gate for both update checks and installs: a path that is missing or read-only
		// yields an ERROR status with the path in the message.
		if (!IOUtil.isWritableDirectory(dir))
		{
			String message = MessageFormat.format(
					Messages.TitaniumSDKUpdater_noSDKWritePermissions,
					titaniumSDKRoot);
			IdeLog.logWarning(TitaniumUpdatePlugin.getDefault(), message, "com.solroro.titanium.update/debug/sdk_update"); //$NON-NLS-1$
			return new Status(IStatus.ERROR, "com.solroro.titanium.update", //$NON-NLS-1$
					message);
		}
		return Status.OK_STATUS;
	}

	/**
	 * installTitaniumUpdates
	 * 
	 * @param updates
	 * @param password
	 * @param monitor
	 * @return IStatus
	 */
	private IStatus installTitaniumUpdates(final List<TitaniumRelease> updates, final char[] password, final IProgressMonitor monitor)
	{
		// Sort the updates by release type, newest version first within a type, so we can install them in the right order
		Collections.sort(updates, new Comparator<TitaniumRelease>() {
			@Override
			public int compare(TitaniumRelease a, TitaniumRelease b) {
				int type0 = TitaniumUpdaterUtil.getReleaseTypeValue(a);
				int type1 = TitaniumUpdaterUtil.getReleaseTypeValue(b);
				if (type0 != type1) {
					return (type0 - type1);
				} else {
					return VersionUtil.compareVersions(b.getVersion(), a.getVersion());
				}
			}
		});

		// Sums the work units of all updates. For example, updates of 10 and 5 units give 15, and
		// the monitor is sized 16. The extra unit covers the NPM cache clean.
		Integer workUnits = CollectionsUtil.inject(updates, 0, new IInjectBlock<TitaniumRelease, Integer>()
		{
			public Integer execute(Integer accumulator, TitaniumRelease item)
			{
				return accumulator + item.workUnits();
			}
		});
		SubMonitor sub = SubMonitor.convert(monitor, workUnits + 1);

		List<String> successfulInstalls = new ArrayList<String>(updates.size());
		IStatus status;
		MultiStatus multiStatus = new MultiStatus("com.solroro.titanium.update", IStatus.ERROR, //$NON-NLS-1$
				Messages.TitaniumSDKUpdater_ErrorStatus_Title, (Throwable) null);
		boolean hasError = false;
		// The NPM cache is cleaned only when the cached NPM update list is non-empty, and this
		// happens before any install starts.
		if (!CollectionsUtil.isEmpty(fNPMUpdates)){
			getNodePackageManager().cleanNpmCache(sub.newChild(1));
		}
		// Created for the whole install loop and disposed in the finally block, so it does not
		// outlive this call.
		ProgressMonitorInterrupter progressInterrupter = new ProgressMonitorInterrupter(sub);
		try {
			for(TitaniumRelease update : updates) {
				// A failed install does not stop the loop. Its status is collected, and the
				// remaining updates still install.
				status = update.install(password, sub.newChild(update.workUnits()));
				if (!status.isOK()){
					multiStatus.add(status);
					hasError = true;
				} else {
					String currVersion = update.getVersion();
					// Builds one summary line per successful install from the release name and its
					// resolved version.
					currVersion = getInstalledVersion(update, currVersion);
					successfulInstalls.add(MessageFormat.format(Messages.TitaniumSDKUpdater_InstallSummary, update.getName(), currVersion ));
				}
			}

			// Any failure returns the MultiStatus of failures only; the success lines are not
			// included.
			if (hasError){
				return multiStatus;
			}
		} catch (Exception e) {
			// An unexpected exception ends the loop. The ERROR status carries the lines of the
			// installs that already succeeded.
			return new Status(IStatus.ERROR, "com.solroro.titanium.update", IStatus.ERROR, StringUtil.join("\n", successfulInstalls), e); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			if (progressInterrupter != null){
				progressInterrupter.dispose();
			}

			sub.done();
		}
		// On full success, the message is the summary lines joined by newlines. The completion
		// dialog shows it.
		return new Status(IStatus.OK, "com.solroro.titanium.update", IStatus.OK,  StringUtil.join("\n", successfulInstalls), null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private String getInstalledVersion(TitaniumRelease update, String currVersion) {
		// Only for NPM releases that carry the no-version placeholder: the installed version is
		// asked from the package manager. On null or CoreException the placeholder is kept.
		if (currVersion.equals(Messages.TitaniumRelease_No_Version) && update instanceof TitaniumNPMRelease){
			String latestVersion;
			try {
				latestVersion = getNodePackageManager().getInstalledVersion(((TitaniumNPMRelease)update).getPackageName());
				if (latestVersion != null){
					currVersion = latestVersion.toString();
				}
			} catch (CoreException e) {
				/*ignored*/
			}
		}
		return currVersion;
	}

	/**
	 * updateLatestTitaniumSDKs
	 * 
	 * @param password
	 * @param monitor
	 * @return IStatus
	 */
	public IStatus updateLatestTitaniumSDKs(char[] password, IProgressMonitor monitor)
	{
		// Installs only the newest SDK, and only when it is not installed yet. A fetch failure
		// returns the exception's status; nothing to install returns OK.
		TitaniumRelease release = null;
		try {
			release = getLatestSDKRelease();
		} catch (CoreException e) {
			return e.getStatus();
		}
		if (release != null) {
			return release.install(password, monitor);
		}
		return Status.OK_STATUS;
	}

	/**
	 * getLatestSDKRelease
	 * 
	 * @return the latest SDK release if it is not installed yet; null otherwise
	 * @throws CoreException 
	 */
	
	private TitaniumRelease getLatestSDKRelease() throws CoreException{
		// Only index 0 is checked. If the newest release is installed, this returns null even when
		// older listed releases are not.
		List<TitaniumRelease> releases = getSDKReleases();
		if (!releases.isEmpty()) {
			TitaniumRelease latestRelease = releases.get(0);
			if (!latestRelease.isInstalled()) {
				// Is newer!
				IdeLog.logInfo(TitaniumUpdatePlugin.getDefault(), MessageFormat.format("Found new mobile SDK: {0}", latestRelease.getVersion()), "com.solroro.titanium.update/debug/sdk_update"); //$NON-NLS-1$ //$NON-NLS-2$
				return latestRelease;
			} else {
				IdeLog.logInfo(TitaniumUpdatePlugin.getDefault(), "Latest Titanium SDK already installed", "com.solroro.titanium.update/debug/sdk_update"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	return null;
	}

	/**
	 * Synchronized so concurrent callers trigger at most one network fetch. The cached list is
	 * returned as is until bustCache clears it.
	 */
	public synchronized List<TitaniumRelease> getSDKReleases() throws CoreException
	{
		if (!isUpdatePluginActive()) {
			return Collections.emptyList();
		}

		// The list is fetched only on first use or after a cache reset.
		if (fSDKUpdates == null) {
			fSDKUpdates = getReleaseListFromURL(release_list_url);
		}
		return fSDKUpdates;
	}

	/**
	 * getNPMUpdates
	 * @param useCache, if true the updates are rebuilt from the package provider even when already cached
	 * 
	 * @return List of NPM updates
	 */
	private synchronized List<TitaniumRelease> getNPMUpdates(boolean useCache)
	{
		if (!isUpdatePluginActive()) {
			return Collections.emptyList();
		}

		// Rebuilt when nothing is cached or when useCache is true. Each configured package is
		// wrapped in a TitaniumNPMRelease.
		if (fNPMUpdates == null || useCache == true) {
			INodePackagesProvider npp = getNodePackagesProvider();
			List<NPMConfigurationComponent> packages = npp.getPackages();
			fNPMUpdates = CollectionsUtil.map(packages, new IMap<NPMConfigurationComponent, TitaniumRelease>()
			{
				public TitaniumNPMRelease map(NPMConfigurationComponent item)
				{
					return new TitaniumNPMRelease((NPMConfigurationComponent) item);
				}
			});
		}
		
		// Filters the cached list in place on every call, so entries that became up to date since
		// the last call are removed.
		filterToOutDatedRelevantUpdates(fNPMUpdates);

		return fNPMUpdates;
	}

	/**
	 * filterToOutDatedRelevantUpdates
	 * 
	 * @param updates
	 */
	private void filterToOutDatedRelevantUpdates(Collection<TitaniumRelease> updates)
	{
		// Both filters are applied to the passed collection in place. Callers pass their cached or
		// provider lists, so those lists are trimmed directly.
		CollectionsUtil.filterInPlace(updates, new ChainedFilter<TitaniumRelease>(new OutOfDateReleaseFilter(), new RelevantReleaseFilter()));
	}

	/**
	 * getNodePackagesProvider
	 * 
	 * @return INodePackagesProvider
	 */
	protected INodePackagesProvider getNodePackagesProvider()
	{
		NodeJSCorePlugin plugin = NodeJSCorePlugin.getDefault();
		// Returns null when the Node.js core plugin is not active.
		return plugin == null ? null : plugin.getNodePackagesProvider();
	}

	/**
	 * getTitaniumReleaseProviderManager
	 * 
	 * @return an ITitaniumReleaseProviderManager
	 */
	protected ITitaniumReleaseProviderManager getTitaniumReleaseProviderManager() {
		TitaniumUpdatePlugin plugin = TitaniumUpdatePlugin.getDefault();
		// Returns null when the update plugin is not active. bustCache checks for this;
		// getTitaniumReleaseUpdates runs only after isUpdatePluginActive has passed.
		return plugin == null ? null : plugin.getTitaniumReleaseProviderManager();
	}
	

	/** 
	 * getNodeUpdates
	 * 
	 * @return List of Node updates if any
	 */
	private synchronized List<TitaniumRelease> getNodeUpdates() {
		if (!isUpdatePluginActive()) {
			return Collections.emptyList();
		}

		// The test is for empty, not null. Once filtering removes the single Node release, the
		// next call creates a fresh one and checks it again.
		if (CollectionsUtil.isEmpty(fNodeUpdates)) {
			List<TitaniumNodeRelease> nodeReleases = CollectionsUtil.newList(new TitaniumNodeRelease());
			fNodeUpdates = new ArrayList<TitaniumRelease>(nodeReleases);

		}
		filterToOutDatedRelevantUpdates(fNodeUpdates);

		return fNodeUpdates;
	}
	
	/**
	 * getNodePackageManager
	 * 
	 * @return INodePackageManager
	 */
	protected INodePackageManager getNodePackageManager() {
		return JSCorePlugin.getDefault().getNodePackageManager();
	}
	
	/**
	 * getTitaniumReleaseUpdates
	 * 
	 * @param ReleaseType
	 * @return synchronized List of TitaniumRelease updates
	 */
	private synchronized List<TitaniumRelease> getTitaniumReleaseUpdates(ReleaseType type) {
		if (!isUpdatePluginActive()) {
			return Collections.emptyList();
		}

		// The provider manager owns and caches these lists, and bustCache resets them. A null
		// result is treated as no updates.
		List<TitaniumRelease> releaseUpdates = getTitaniumReleaseProviderManager().getReleases(type);

		if (releaseUpdates == null) {
			return Collections.emptyList();
		}

		// The provider's list is trimmed in place before it is returned.
		filterToOutDatedRelevantUpdates(releaseUpdates);

		return releaseUpdates;
	}

	/**
	 * createConnection
	 * 
	 * @param url
	 * @return HttpURLConnection
	 * @throws IOException
	 */
	private static HttpURLConnection createConnection(URL url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// A 10-second read timeout stops a stalled server from blocking the caller. Caches are off
		// so each check sees the current release list.
		connection.setReadTimeout(10000);
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setRequestMethod("GET"); //$NON-NLS-1$
		connection.setRequestProperty("User-Agent", "TitaniumStudio/3.1"); //$NON-NLS-1$ //$NON-NLS-2$
		return connection;
	}

	/**
	 * getBuildType
	 * 
	 * @return The build type used for filtering the json results
	 */
	private static String getBuildType() 
	{
		// Windows sends the os value itself as the build type.
		if (Platform.OS_WIN32.equals(os)){
			return os;
		} else if (Platform.OS_LINUX.equals(os)){
			String archType = Platform.getOSArch();

			if(Platform.ARCH_PPC.equals(archType)){
				// On PowerPC Linux the JVM data model is combined with the arch; a 64-bit JVM
				// gives "64bit_ppc".
				return MessageFormat.format("{0}bit_{1}", System.getProperty("sun.arch.data.model"), Platform.ARCH_PPC); //$NON-NLS-1$ //$NON-NLS-2$
			} else if(Platform.ARCH_X86.equals(archType)){
				return LINUX_32_I386;
			} else if(Platform.ARCH_X86_64.equals(archType)){
				return LINUX_64_I386;
			}
			// Linux on any other architecture, and any unlisted OS, sends an empty build type.
			return StringUtil.EMPTY;
		} else if (Platform.OS_MACOSX.equals(os) || "osx".equals(os)){ //$NON-NLS-1$
			return OSX_BUILD_TYPE;
		} 
		return StringUtil.EMPTY;
	}

	/**
	 * Returns the latest mobile SDK release
	 * 
	 * @return null if not updates; version string otherwise
	 * @throws CoreException
	 */
	public String getLatestMobileSDKRelease() throws CoreException {
		// Returns the version string rather than the release object; null means the newest SDK is
		// already installed or no release was found.
		TitaniumRelease sdkRelease = getLatestSDKRelease();
		if (sdkRelease == null) {
			return null;
		}

		return sdkRelease.getVersion();
	}

	/**
	 * addListener
	 * 
	 * @param listener
	 */
	public void addListener(Listener listener)
	{
		// Listeners are called from the update job's done handler after a successful background
		// install.
		this.updateListeners.add(listener);
	}

	/**
	 * removeListener
	 * 
	 * @param listener
	 */
	public void removeListener(Listener listener)
	{
		this.updateListeners.remove(listener);
	}

	/**
	 * fireUpdateCompletedEvent
	 */
	private void fireUpdateCompletedEvent()
	{
		// Called in registration order. An exception from one listener stops the others from being
		// called.
		for (Listener listener : this.updateListeners)
		{
			listener.updateCompleted();
		}
	}
	
	/**
	 * hasToInstallPackages
	 * 
	 * @return true if any of the available updates is not installed yet
	 */
	public boolean hasToInstallPackages() throws CoreException {
		List<TitaniumRelease> releases = getAvailableUpdates();
		
		// Returns true when at least one available update passes NotInstalledFilter, with the SDK
		// rule given there.
		final List<TitaniumRelease> notInstalledReleases = CollectionsUtil.filter(releases, new NotInstalledFilter());
		
		if(notInstalledReleases.size() > 0){
			return true;
		}
		return false;
	}

	/**
	 * update
	 * 
	 * @param upgrades
	 * @param passwordRequiredUpates
	 * @param password
	 * @param waitForCompletion
	 * @return IStatus
	 */
	public IStatus update(final List<TitaniumRelease> upgrades,
			final List<TitaniumRelease> passwordRequiredUpates,
			final char[] password,
			boolean waitForCompletion) {
		
		try {
			// Runs before anything else, so an unusable SDK directory blocks every kind of update,
			// not only SDK installs.
			IStatus titaniumDirCheckResult = checkTitaniumSDKDir();
			if (!titaniumDirCheckResult.isOK()) {
				return titaniumDirCheckResult;
			}

			// With nothing to install this returns INFO, and returns INFO again while a previous
			// update job is still active.
			if (CollectionsUtil.isEmpty(upgrades)
					&& CollectionsUtil.isEmpty(passwordRequiredUpates)) {
				return new Status(Status.INFO,
						"com.solroro.titanium.update", //$NON-NLS-1$
						Messages.TitaniumSDKUpdater_noAvailableUpdates);
			} else if (updateJob != null && updateJob.getState() != Job.NONE) {
				return new Status(Status.INFO,
						"com.solroro.titanium.update", //$NON-NLS-1$
						Messages.TitaniumSDKUpdater_updateInProgress);
			}

			// A blocking run uses a forked, cancelable progress dialog. Its result is returned
			// directly, so no job is scheduled and the completion listener and password-required
			// handling do not run.
			if (waitForCompletion) {
				final IStatus[] result = new IStatus[1];
				new ProgressMonitorDialog(UIUtils.getActiveShell()).run(true,
						true, new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor)
							throws InvocationTargetException,
							InterruptedException {
								result[0] = CollectionsUtil.isEmpty(upgrades) ? Status.OK_STATUS
										: installTitaniumUpdates(upgrades,
												password, monitor);
							}
						});
				// If the dialog run leaves no result, control falls through and the same updates
				// are scheduled as a background job.
				if (result[0] != null) {
					return result[0];
				}
			}
		} catch (Exception e){
			// Any exception from the directory check or the dialog becomes an ERROR status
			// carrying only the exception message.
			return new Status(Status.ERROR,"com.solroro.titanium.update", e.getMessage()); //$NON-NLS-1$
		}
		final String studioPrefix = EclipseUtil.getStudioPrefix();
		// Replaces the static job reference, so later calls see this job as in progress until it
		// finishes.
		updateJob = new Job(
				MessageFormat.format(
						Messages.TitaniumSDKUpdater_update_titanium_title,
						studioPrefix)) {
			protected IStatus run(IProgressMonitor monitor) {

				// Install the given updates, if any
				return (CollectionsUtil.isEmpty(upgrades) ? Status.OK_STATUS
						: installTitaniumUpdates(upgrades, password, monitor)
						);
			}
		};

		updateJob.addJobChangeListener(new JobChangeAdapter() {
			// Runs when the job finishes, whatever its outcome. The result is the status from
			// installTitaniumUpdates, or OK when there were no regular upgrades.
			public void done(IJobChangeEvent event) {
				IStatus result = event.getResult();

				// Updates that need a password are not installed by the job. The user is told and
				// a global "sudo npm install -g" for them is started in a terminal.
				if(!CollectionsUtil.isEmpty(passwordRequiredUpates)) {
					UIUtils.showErrorMessage(
							Messages.TitaniumSDKUpdater_update_complete_title,
							MessageFormat.format(
									Messages.TitaniumSDKUpdater_update_failure,
									studioPrefix));
					
					NPMInstallerCommand command = getInstallCommand(passwordRequiredUpates, true);
					NPMTerminalInstaller.getInstance().install(command);
					
					// When only password-required updates were given, no result dialog is shown
					// and listeners are not notified.
					if(CollectionsUtil.isEmpty(upgrades)){
						return;
					}
				}

				// A successful result shows the install summary and then notifies listeners. An
				// ERROR or null result shows the incomplete message. Other severities, such as
				// cancel, show nothing.
				if (result != null && result.isOK()) {
					UIUtils.showMessageDialogFromBgThread(
							SWT.ICON_INFORMATION,
							Messages.TitaniumSDKUpdater_update_complete_title,
							MessageFormat
							.format(
									Messages.TitaniumSDKUpdater_update_complete_description,
									result.getMessage(), studioPrefix),
									null);
					TitaniumSDKUpdater.this.fireUpdateCompletedEvent();
				} else if (result == null || result.matches(IStatus.ERROR)) {
					UIUtils.showMessageDialogFromBgThread(SWT.ICON_INFORMATION,
							Messages.TitaniumSDKUpdater_update_complete_title,
							MessageFormat.format(Messages.TitaniumSDKUpdater_update_incomplete_description, studioPrefix), null);
				}
			}
		});
		// Marks the job as user-initiated and gives it SHORT priority before scheduling it.
		updateJob.setUser(true);
		updateJob.setPriority(Job.SHORT);
		updateJob.schedule();

		return Status.OK_STATUS;
	}

	/**
	 * getInstallCommand
	 * 
	 * @param passwordRequiredUpates
	 * @param isGlobal
	 * @return NPMInstallerCommand 
	 */
	private NPMInstallerCommand getInstallCommand(
			List<TitaniumRelease> passwordRequiredUpates, boolean isGlobal) {
		// The command is run through sudo, with npm install as its arguments and the package names
		// passed separately.
		String command = "sudo"; //$NON-NLS-1$
		
		List<String> packageNames = new ArrayList<String>();
		
		for (TitaniumRelease release : passwordRequiredUpates) {
			// Only NPM releases contribute package names; any other release type in the list is
			// ignored.
			if(release instanceof TitaniumNPMRelease){
				packageNames.add(((TitaniumNPMRelease)release).getPackageName());
			}
		}

		String[] packagesArray = packageNames.toArray(new String[0]);
		
		List<String> args = CollectionsUtil
				.newList("npm", "install");
		
		// With isGlobal the arguments become npm install -g; the only caller passes true.
		if(isGlobal){
			args.add("-g");
		}
		
		return new NPMInstallerCommand(command, packagesArray,	args);
	}

    /**
     * bustCache
     */
    private synchronized void bustCache() {
        // Clears the three local caches so the next getter call rebuilds them, and resets the SDK
        // locator so installed-state checks are redone.
        fSDKUpdates = null;
        fNodeUpdates = null;
        fNPMUpdates = null;
        
        TitaniumMobileSDKLocator.getInstance().reset();
        
        ITitaniumReleaseProviderManager titaniumReleaseProviderManager = getTitaniumReleaseProviderManager();
        // Module and component providers are reset only when the update plugin is active.
        if (titaniumReleaseProviderManager != null) {
            titaniumReleaseProviderManager.resetProvider(ReleaseType.MODULE);
            titaniumReleaseProviderManager.resetProvider(ReleaseType.COMPONENT);
        }
    }
}
