package com.solroro.titanium.mobile.ui.portal.processor;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumUserManager;
import com.solroro.titanium.core.user.TitaniumUser;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.android.AndroidSDKTools;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;
import com.solroro.titanium.mobile.iphone.IOSSDKLocator;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.tizen.core.TizenSDKLocator;
import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.BrowserUtil;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.IBrowserUtil;
import com.aptana.core.util.JVMInfo;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.URLUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.jetty.util.epl.ajax.JSON;
import com.aptana.ui.BrowserManager;
import com.aptana.usage.internal.AnalyticsInfo;
import com.aptana.usage.internal.AnalyticsInfoManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Helper class to handle the various SDK configuration contributions.
 * 
 */
public class MobileSDKConfigurationHelper {

	private static final String SDK_REQUIREMENTS_JSON_PROXY_URL = "https://studio.example/sdkInfoProxy.php";
	private static final String SDK_REQUIREMENTS_JSON_URL = "https://studio.example/sdk_info.json";
	
	// Version info keys
	public static final String INSTALLED_API_LEVELS = "installedAPILevels"; //$NON-NLS-1$
	public static final String REQUIRED_API_LEVELS = "requiredAPILevels"; //$NON-NLS-1$
	public static final String INSTALLED_PLATFORM = "installedPlatforms"; //$NON-NLS-1$
	public static final String INSTALLED_PLATFORM_TOOLS = "installedPlatformTools"; //$NON-NLS-1$
	public static final String REQUIRED_PLATFORM_TOOLS = "requiredPlatformTools"; //$NON-NLS-1$
	public static final String INSTALLED_SDK_TOOLS = "installedSDKTools"; //$NON-NLS-1$
	public static final String REQUIRED_SDK_TOOLS = "requiredSDKTools"; //$NON-NLS-1$
	public static final String INSTALLED_ADD_ONS = "installedAddOns"; //$NON-NLS-1$
	public static final String REQUIRED_ADD_ONS = "requiredAddOns"; //$NON-NLS-1$
	public static final String NEEDS_API_LEVELS_UPDATE = "shouldUpdateAPILevels"; //$NON-NLS-1$
	public static final String NEEDS_PLATFORM_UPDATE = "shouldUpdatePlatforms"; //$NON-NLS-1$
	public static final String NEEDS_PLATFORM_TOOLS_UPDATE = "shouldUpdatePlatformTools"; //$NON-NLS-1$
	public static final String NEEDS_TOOLS_UPDATE = "shouldUpdateSDKTools"; //$NON-NLS-1$
	public static final String NEEDS_ADD_ONS_UPDATE = "shouldUpdateAddOns"; //$NON-NLS-1$

	public static final String REQUIRED_BROWSERS = "requiredBrowsers"; //$NON-NLS-1$
	public static final String INSTALLED_BROWSERS = "installedBrowsers"; //$NON-NLS-1$
	public static final String NEEDS_BROWSER_UPDATE = "shouldUpdateBrowsers"; //$NON-NLS-1$
	public static final String COMPATIBLE_BROWSERS = "compatibleBrowsers"; //$NON-NLS-1$

	public static final String HAS_JDK = "hasJDK"; //$NON-NLS-1$
	public static final String HAS_JAVA_HOME_SETTING = "hasJavaHome"; //$NON-NLS-1$
	public static final String SDK_URL = "sdkURL"; //$NON-NLS-1$
	public static final String JDK_URL = "jdkURL"; //$NON-NLS-1$
	
	// BlackBerry specific attributes
	public static final String SIMULATOR_URL = "simulatorURL"; //$NON-NLS-1$

	public static final String ERROR_INFO = "errorInfo"; //$NON-NLS-1$

	public static final String IOS_SDK_NAME = "iOS"; //$NON-NLS-1$
	public static final String ANDROID_SDK_NAME = "Android"; //$NON-NLS-1$
	public static final String MOBILE_WEB_SDK_NAME = "MobileWeb"; //$NON-NLS-1$
	public static final String BLACKBERRY_SDK_NAME = "blackberry"; //$NON-NLS-1$
	public static final String TIZEN_SDK_NAME = "tizen"; //$NON-NLS-1$
	
	/**
	 * Returns the installed and required versions for the given SDK
	 * 
	 * @param sdkId
	 *            - SDK id (one of the *_SDK_NAME constants)
	 * @return - retrieved information as Map of ids/values.
	 */
	public static Map<String, Object> getVersionInfo(String sdkId) {
		// The remote JSON is keyed by lower-cased SDK name, so "Android" reads the "android"
		// entry.
		SDKInfo latestSDKInfo = getLatestSDKInfo(sdkId.toLowerCase());
		Map<String, Object> versionInfo = new LinkedHashMap<String, Object>();
		IStatus sdkEntitiesStatus = Status.OK_STATUS;
		if (MOBILE_WEB_SDK_NAME.equalsIgnoreCase(sdkId)) {
			Map<String, String> requiredBrowsersVersions = latestSDKInfo.getBrowsersVersions();
			versionInfo.put(REQUIRED_BROWSERS, requiredBrowsersVersions);
			BrowserManager browserService = BrowserManager.getInstance();
			// NOTE: Added to make sure we account for existing web browsers that we've stored already for the current session
			Set<IBrowserUtil.BrowserInfo> webBrowsers = new LinkedHashSet<IBrowserUtil.BrowserInfo>(
					browserService.getWebBrowsers());
			Map<String, String> nameToVersion = mapBrowsersInfo(webBrowsers);
			
			// We have to keep track of what's installed, we need to handle the case where one browser is compatible and 
			// the other isn't. We can't simply say false or true. We need to keep track of what's compatible so we
			// can update the browsers accordingly.
			List<String> compatibleBrowsers = getCompatibleBrowsers(requiredBrowsersVersions, nameToVersion);
			
			// Search for more browsers when none of the known ones is compatible
			if (CollectionsUtil.isEmpty(compatibleBrowsers)) {
				webBrowsers.addAll(browserService.searchMoreBrowsers());
				nameToVersion = mapBrowsersInfo(webBrowsers);
				compatibleBrowsers = getCompatibleBrowsers(requiredBrowsersVersions, nameToVersion);
			}
			
			if (CollectionsUtil.isEmpty(compatibleBrowsers)) {
				// Flags are stored as the strings "true" and "false", not as Boolean, throughout
				// this map.
				versionInfo.put(NEEDS_BROWSER_UPDATE, Boolean.toString(true));
			} else {
				versionInfo.put(NEEDS_BROWSER_UPDATE, Boolean.toString(false));			
			}
			versionInfo.put(COMPATIBLE_BROWSERS, compatibleBrowsers); // In case we need this info
			versionInfo.put(INSTALLED_BROWSERS, nameToVersion);
		} else {
			versionInfo.put(SDK_URL, latestSDKInfo.getSDKUrl());
			sdkEntitiesStatus = getSDKInitializationStatus(sdkId);
			// When the locator failed to initialize, the installed list is reported as empty and
			// the status message goes into ERROR_INFO below.
			String[] installedVersions = sdkEntitiesStatus.isOK() ? getSDKEntitiesVersions(sdkId) : ArrayUtil.NO_STRINGS;
			String[] requiredVersions = latestSDKInfo.getPlatformVersions();
			versionInfo.put(INSTALLED_PLATFORM, installedVersions);
			// Same key that SDKInfo reads the required platforms from.
			versionInfo.put("requiredPlatforms", requiredVersions); //$NON-NLS-1$
			versionInfo.put(
					NEEDS_PLATFORM_UPDATE,
					Boolean.toString(!VersionUtil.isCompatibleVersions(installedVersions, requiredVersions)));
		}

		// handle Android specifics
		if (ANDROID_SDK_NAME.equalsIgnoreCase(sdkId)) {
			// Any NullPointerException ends this block early. Keys already put stay in the map and
			// the later ones are simply absent, so consumers must tolerate a partial Android
			// entry.
			try {
				String[] installedAPILevels = AndroidSDKLocator.getInstance().getInstalledAPILevels();
				String[] requiredAPILevels = AndroidSDKTools.getRequiredAndroidAPILevels();
				versionInfo.put(INSTALLED_API_LEVELS, installedAPILevels);
				versionInfo.put(REQUIRED_API_LEVELS, requiredAPILevels);
				versionInfo.put(NEEDS_API_LEVELS_UPDATE,
						Boolean.toString(isUpdateRequired(installedAPILevels, requiredAPILevels)));
	
				String installed =  AndroidSDKLocator.getInstance().getSDKPlatformToolsRevision();
				String required = latestSDKInfo.getPlatformToolsRevision();
				versionInfo.put(INSTALLED_PLATFORM_TOOLS, installed);
				versionInfo.put(REQUIRED_PLATFORM_TOOLS, required);
				versionInfo.put(NEEDS_PLATFORM_TOOLS_UPDATE, Boolean.toString(isUpdateRequired(installed, required)));
	
				installed = AndroidSDKLocator.getInstance().getSDKToolsRevision();
				required  = latestSDKInfo.getToolsRevision();
				versionInfo.put(INSTALLED_SDK_TOOLS, installed);
				versionInfo.put(REQUIRED_SDK_TOOLS, required);
				versionInfo.put(NEEDS_TOOLS_UPDATE, Boolean.toString(isUpdateRequired(installed, required)));
	
				String[] installedAddOns = AndroidSDKLocator.getInstance().getSDKAddOns();
				String[] requiredAddOns = latestSDKInfo.getSDKAddOns();
				versionInfo.put(INSTALLED_ADD_ONS, installedAddOns);
				versionInfo.put(REQUIRED_ADD_ONS, requiredAddOns);
				versionInfo.put(NEEDS_ADD_ONS_UPDATE, Boolean.toString(isUpdateRequired(installedAddOns, requiredAddOns)));
				
				// Outside Windows, a JDK is always reported as present, and neither JAVA_HOME nor
				// JDK_URL is put.
				if (Platform.OS_WIN32.equals(Platform.getOS())) {
					versionInfo.put(HAS_JAVA_HOME_SETTING, Boolean.toString(JVMInfo.getInstance().isJavaHomeSet()));
					versionInfo.put(HAS_JDK, Boolean.toString(JVMInfo.getInstance().isJDKInstalled()));
					versionInfo.put(JDK_URL, latestSDKInfo.getJDKUrl());
				} else {
					versionInfo.put(HAS_JDK, Boolean.toString(true));
				}
			} catch (NullPointerException e) {
				// that's fine
			}
		} else if (BLACKBERRY_SDK_NAME.equalsIgnoreCase(sdkId)) {
			versionInfo.put(SIMULATOR_URL, latestSDKInfo.getSimulatorUrl());
		}
		// Only the non-MobileWeb branch can set a non-OK status, so MobileWeb never carries
		// ERROR_INFO.
		if (!sdkEntitiesStatus.isOK()) {
			try {
				// Encoded as a URL form value so the message can be passed along intact; a space
				// becomes "+".
				versionInfo.put(ERROR_INFO, URLEncoder.encode(sdkEntitiesStatus.getMessage(), "UTF-8")); //$NON-NLS-1$
			} catch (UnsupportedEncodingException e) {
				IdeLog.logError(MobileUIPlugin.getDefault(), "Error encoding", e); //$NON-NLS-1$
			}
		}
		return versionInfo;
	}

	/**
	 * Returns the names of the detected browsers that are compatible with the required versions
	 * 
	 * @param requiredBrowsersVersions
	 * @param detectedBrowsersVersions
	 * @return
	 */
	private static List<String> getCompatibleBrowsers(Map<String, String> requiredBrowsersVersions,
			Map<String, String> detectedBrowsersVersions) {
		// Sized by the required map, since no more browsers than are listed there can be
		// compatible.
		List<String> compatibleBrowsers = new ArrayList<String>(requiredBrowsersVersions.size());
		// Only detected browsers are checked. A browser with no required version, or with an empty
		// required or detected version, is never compatible.
		for (String browser : detectedBrowsersVersions.keySet()) {
			String requiredVersion = requiredBrowsersVersions.get(browser);
			String detectedVersion = detectedBrowsersVersions.get(browser);
			if (!StringUtil.isEmpty(requiredVersion) && !StringUtil.isEmpty(detectedVersion)
					&& VersionUtil.isCompatibleVersions(detectedVersion, requiredVersion)) {
				compatibleBrowsers.add(browser);
			}
		}
		return compatibleBrowsers;
	}

	/**
	 * Maps the browser info from a collection of BrowserInfo objects to a key/value pair of name to version
	 * 
	 * @param browsersInfo
	 *            Collection of BrowserInfo objects
	 * @return
	 */
	private static Map<String, String> mapBrowsersInfo(Collection<IBrowserUtil.BrowserInfo> browsersInfo) {
		Map<String, String> browsers = new HashMap<String, String>(CollectionsUtil.isEmpty(browsersInfo) ? 0
				: browsersInfo.size());
		for (IBrowserUtil.BrowserInfo info : browsersInfo) {
			String version = BrowserUtil.getBrowserVersion(info);
			// Browsers sharing a name collapse to one entry, and the later one in iteration order
			// wins. With the LinkedHashSet above, searched browsers therefore override earlier
			// ones of the same name.
			browsers.put(info.getName(), version);
		}
		return browsers;
	}

	/**
	 * Returns the latest SDK requirements.
	 * 
	 * @param sdkName
	 *            - name of the SDK
	 * @return - an instance of SDKInfo
	 */
	@SuppressWarnings("rawtypes")
	protected static SDKInfo getLatestSDKInfo(String sdkName) {
		String platform = Platform.getOS();
		if ((!Platform.OS_WIN32.equals(platform)) && (!Platform.OS_MACOSX.equals(platform))
				&& (!Platform.OS_LINUX.equals(platform))) {
			// Any other OS uses the Linux entry of the requirements.
			platform = Platform.OS_LINUX;
		}
		Map sdkMap = null;
		try {
			Object jsonObject = readRemoteSDKRequirements();
			if (jsonObject instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, Map> sdkNameToOSMap = (Map<String, Map>) jsonObject;
				@SuppressWarnings("unchecked")
				Map<String, Map> osToSDKInfoMap = (Map<String, Map>) sdkNameToOSMap.get(sdkName); // keyed by SDK name
				// A missing SDK entry leaves osToSDKInfoMap null, which throws here. The catch
				// below logs it, and the method returns EMPTY, the same as a download or parse
				// failure.
				sdkMap = (Map) osToSDKInfoMap.get(platform); // keyed by OS
			}
		} catch (Exception e) {
			IdeLog.logError(MobileUIPlugin.getDefault(),
					"Error retreiving the JSON content for the Mobile SDK configurations", e, //$NON-NLS-1$
					"com.solroro.titanium.mobile/debug/dashboard"); //$NON-NLS-1$
		}
		if (sdkMap == null) {
			return SDKInfo.EMPTY;
		}
		return new SDKInfo(sdkMap);
	}
	
	/**
	 * getSDKRequirementsJSONURL
	 * 
	 * @return
	 */
	protected static String getSDKRequirementsJSONURL()
	{
		// The system property overrides everything. Otherwise the proxy is tried, and the fixed
		// JSON URL is used when the proxy cannot be resolved, for example when no user is signed
		// in.
		String sdkInfoURL = EclipseUtil.getSystemProperty("titanium.sdkRequirementsUrl");
		if (sdkInfoURL == null)
		{
			String proxyUrl = EclipseUtil.getSystemProperty("titanium.sdkRequirementsProxyUrl");
			if (proxyUrl == null)
			{
				proxyUrl = SDK_REQUIREMENTS_JSON_PROXY_URL;
			}
			sdkInfoURL = resolveSDKRequirementsUrl(proxyUrl);
			if (StringUtil.isEmpty(sdkInfoURL))
			{
				sdkInfoURL = SDK_REQUIREMENTS_JSON_URL;
			}
		}
		return sdkInfoURL;
	}
	
	/**
	 * Creates http connection used for fetching SDK JSON info
	 * 
	 * @param url
	 *            - connection URL
	 * @return - created connection
	 * @throws IOException
	 */
	private static HttpURLConnection createConnection(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setReadTimeout(5000);
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		// HEAD only checks that the proxy answers; the JSON body is fetched later through the
		// returned URL string. The read timeout is 5000 ms.
		connection.setRequestMethod("HEAD"); //$NON-NLS-1$

		connection.setRequestProperty(
				"User-Agent", MessageFormat.format("{0} Studio/{1}", EclipseUtil.getStudioPrefix(), //$NON-NLS-1$ //$NON-NLS-2$
						EclipseUtil.getStudioVersion()));
		return connection;
	}
	
	/**
	 * Appends the app and signed-in user ids to the proxy URL and checks it with a HEAD request. Returns the resulting
	 * URL when the server doesn't answer with an error, otherwise <code>null</code>.
	 * 
	 * @param dashboardUrl
	 *            - proxy URL which should be used to retrieve the latest SDK information.
	 * @return - resolved version of the SDK requirements URL
	 */
	private static String resolveSDKRequirementsUrl(String dashboardUrl) {
		HttpURLConnection connection = null;
		DataOutputStream wr = null;
		try {
			TitaniumUserManager userManager = TitaniumCorePlugin.getDefault().getUserManager();
			TitaniumUser signedInUser = userManager.getSignedInUser();
			// Without a signed-in user there is no userGuid to send, so the proxy is skipped.
			if (signedInUser == null) {
				return null;
			}

			AnalyticsInfo info = AnalyticsInfoManager.getInstance().getInfo("com.solroro.titanium.usage.analytics"); //$NON-NLS-1$

			URL proxyUrl = URLUtil.appendParameters(new URL(dashboardUrl),
					new String[] { "appGuid", info.getAppGuid(), "userGuid", signedInUser.getGUID() }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			IdeLog.logInfo(TitaniumUIPlugin.getDefault(), MessageFormat.format(
					"Retrieving proxy sdk_info.json using url: {0}", new Object[] { proxyUrl.toString() })); //$NON-NLS-1$

			connection = createConnection(proxyUrl);

			int responseCode = connection.getResponseCode();
			IdeLog.logInfo(TitaniumUIPlugin.getDefault(), MessageFormat.format(
					"Return code for proxy sdk_info.json {0} is: {1}", new Object[] { proxyUrl.toString(), //$NON-NLS-1$
							Integer.valueOf(responseCode) }));

			// error responses mean the proxy can't be used
			if (responseCode >= 400 || responseCode == 404 && responseCode != 302) {
				return null;
			}

			// The returned URL already carries appGuid and userGuid; readRemoteSDKRequirements
			// appends the default parameters to it as well.
			return proxyUrl.toString();
		} catch (Exception e) {
			IdeLog.logError(TitaniumUIPlugin.getDefault(), e);
		} finally {
			// Disconnecting releases the HEAD connection whether or not the proxy was accepted.
			if (connection != null) {
				connection.disconnect();
			}
			if (wr != null) {
				try {
					wr.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}
	
	/**
	 * Connect to the remote server and download the JSON contents. The JSON is then parsed and a Java Object is returned.
	 * 
	 * @return Object
	 * @throws IOException
	 */
	public static Object readRemoteSDKRequirements() throws IOException
	{
		URL url;
		Reader jsonReader = null;
		try {
			url = new URL(getSDKRequirementsJSONURL());
			url = URLUtil.appendParameters(url, URLUtil.getDefaultParameters(), false);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);
			jsonReader = new InputStreamReader(urlConnection.getInputStream());
			// The result may be any JSON shape. getLatestSDKInfo uses it only when it is a Map.
			// Parse and I/O errors propagate to that caller, while close errors are ignored.
			return JSON.parse(jsonReader);
		}
		finally {
			try {
				if (jsonReader != null) {
					jsonReader.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns the SDK entities versions
	 * 
	 * @param sdkName
	 *            - the SDK name
	 * @return - array of installed entities versions.
	 */
	@SuppressWarnings("nls")
	public static String[] getSDKEntitiesVersions(String sdkName) {
		try {
			List<SDKEntity> entities = null;
			// Only iOS, Android, BlackBerry and Tizen have locators; any other name, including
			// MobileWeb, yields an empty array.
			if (IOS_SDK_NAME.equalsIgnoreCase(sdkName)) {
				entities = IOSSDKLocator.getInstance().getAvailable();
			} else if (ANDROID_SDK_NAME.equalsIgnoreCase(sdkName)) {
				entities = AndroidSDKLocator.getInstance().getAvailable();
			} else if (BLACKBERRY_SDK_NAME.equalsIgnoreCase(sdkName)) {
				entities = BlackBerrySDKLocator.getInstance().getAvailable();
			} else if (TIZEN_SDK_NAME.equalsIgnoreCase(sdkName)) {
				entities = TizenSDKLocator.getInstance().getAvailable();
			}
			if (entities != null) {
				// Versions keep the locator's order, one per SDK entity.
				String[] versions = new String[entities.size()];
				for (int i = 0; i < entities.size(); i++) {
					versions[i] = entities.get(i).getVersion();
				}
				return versions;
			}

		} catch (NullPointerException e) {
			// that's fine, will return an empty array
		}
		return ArrayUtil.NO_STRINGS;
	}

	/**
	 * Returns the initialization status of the SDK locator
	 * 
	 * @param sdkName
	 *            - the SDK name
	 * @return - the locator's initialization status, or OK when unknown.
	 */
	@SuppressWarnings("nls")
	public static IStatus getSDKInitializationStatus(String sdkName) {
		// Unknown SDK names and a null along the way both count as OK, so no error info is
		// reported for them.
		try {
			if (IOS_SDK_NAME.equalsIgnoreCase(sdkName)) {
				return IOSSDKLocator.getInstance().getInitializationStatus();
			} else if (ANDROID_SDK_NAME.equalsIgnoreCase(sdkName)) {
				return AndroidSDKLocator.getInstance().getInitializationStatus();
			} else if (BLACKBERRY_SDK_NAME.equalsIgnoreCase(sdkName)) {
				return BlackBerrySDKLocator.getInstance().getInitializationStatus();
			} else if (TIZEN_SDK_NAME.equalsIgnoreCase(sdkName)) {
				return TizenSDKLocator.getInstance().getInitializationStatus();
			}
		} catch (NullPointerException e) {
			// that's fine, will return an OK status
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Utility method to determine whether installed version is lower than required version.
	 * 
	 * @param installed
	 *            - installed version.
	 * @param required
	 *            - required version.
	 * @return <code>true</code> means that installed version is lower than required version.
	 */
	public static boolean isUpdateRequired(String installed, String required) {
		boolean needsUpdate = false;
		if (installed == null) {
			needsUpdate = required != null;
		} else {
			// Only a required version that compares strictly greater than the installed one needs
			// an update. A null installed with a non-null required also needs one; a null required
			// never does.
			needsUpdate = (required != null) && VersionUtil.compareVersions(required, installed) > 0;
		}
		return needsUpdate;
	}
	
	/**
	 * Utility method to determine lists of installed and required versions arrays do not match.
	 * 
	 * @param installed
	 *            - installed versions.
	 * @param required
	 *            - required versions.
	 * @return <code>true</code> - an update (install) is required and <code>false</code> - otherwise
	 */
	public static boolean isUpdateRequired(String[] installed, String[] required) {
		// A null installed array with a non-empty required array needs an update; a null or empty
		// required array never does.
		if (installed == null || required == null) {
			if (required != null && required.length > 0) {
				return true;
			}
			return false;
		}
		// More required entries than installed ones means an update, even if a single installed
		// entry could satisfy several patterns.
		if (required.length > installed.length) {
			return true;
		}
		// Each required entry is a regular expression matched with find(), so it may hit anywhere
		// in an installed name: "17" matches "android-17", and "1" also matches "android-10".
		// Every required pattern must match at least one installed entry.
		for (String requiredVersion : required) {
			Pattern pattern = null;
			try {
				pattern = Pattern.compile(requiredVersion);
			} catch (PatternSyntaxException e) {
				IdeLog.logError(MobileUIPlugin.getDefault(), MessageFormat.format(
						"The required version ''{0}'' should be defined as a regular-expression", requiredVersion)); //$NON-NLS-1$
				return false;
			}
			boolean foundMatch = false;
			for (String installedVersion : installed) {
				Matcher matcher = pattern.matcher(installedVersion);
				if (matcher.find()) {
					foundMatch = true;
					break;
				}
			}
			if (!foundMatch) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Utility class that represents the SDK requirements
	 * 
	 */
	protected static class SDKInfo {

		private static final String FIREFOX = "Firefox";
		/**
		 * Shared fallback returned whenever no requirements could be read; its arrays are the
		 * shared empty array.
		 */
		public static final SDKInfo EMPTY = new SDKInfo();

		private String[] platformVersions;
		private String[] sdkAddOns;
		private String platformToolsRevision;
		private String toolsRevision;
		private String sdkUrl;
		private String jdkUrl;
		private Map<String, String> requiredBrowsersVersions;
		private String simulatorUrl;

		/**
		 * @param infoMap
		 */
		@SuppressWarnings("rawtypes")
		public SDKInfo(Map infoMap) {
			// Keys absent from the map leave these fields null, whereas EMPTY uses empty strings
			// and arrays. A value of another type throws ClassCastException, and since this
			// constructor runs outside the try in getLatestSDKInfo, that exception leaves
			// getVersionInfo.
			platformVersions = toStringArray((Object[]) infoMap.get("requiredPlatforms")); //$NON-NLS-1$
			sdkAddOns = toStringArray((Object[]) infoMap.get(REQUIRED_ADD_ONS));
			platformToolsRevision = (String) infoMap.get(REQUIRED_PLATFORM_TOOLS);
			toolsRevision = (String) infoMap.get(REQUIRED_SDK_TOOLS);
			sdkUrl = (String) infoMap.get(SDK_URL);
			jdkUrl = (String) infoMap.get(JDK_URL);
			simulatorUrl = (String) infoMap.get(SIMULATOR_URL);
			requiredBrowsersVersions = new HashMap<String, String>();
			// We expect that if there is firefox listed, there are also other browsers listed
			if (infoMap.get(FIREFOX) != null) {
				for (Object key : infoMap.keySet()) {
					Object obj = infoMap.get(key);
					String value = ""; //$NON-NLS-1$
					value = obj != null ? obj.toString() : value;
					if (obj instanceof String) {
						value = obj.toString();
					} else if (obj instanceof Object[]) {
						Object[] objArr = (Object[]) obj;
						if (objArr.length > 0 && objArr[0] != null) {
							value = objArr[0].toString();
						}
					}
					requiredBrowsersVersions.put(key.toString(), value);
				}
			}
		}

		/**
		 * no args constructor
		 */
		public SDKInfo() {
			platformVersions = ArrayUtil.NO_STRINGS;
			sdkAddOns = ArrayUtil.NO_STRINGS;
			platformToolsRevision = ""; //$NON-NLS-1$
			toolsRevision = ""; //$NON-NLS-1$
			sdkUrl = ""; //$NON-NLS-1$
			jdkUrl = ""; //$NON-NLS-1$
			simulatorUrl = ""; //$NON-NLS-1$
			requiredBrowsersVersions = new HashMap<String, String>();
		}

		/**
		 * @return - string array, returns add-ons definition.
		 */
		public String[] getSDKAddOns() {
			return sdkAddOns;
		}

		/**
		 * Returns array all required platform versions
		 * 
		 * @return string array
		 */
		String[] getPlatformVersions() {
			return platformVersions;
		}

		/**
		 * @return Returns the toolsRevision.
		 */
		String getToolsRevision() {
			return toolsRevision;
		}

		/**
		 * @return Returns the platformToolsRevision.
		 */
		String getPlatformToolsRevision() {
			return platformToolsRevision;
		}

		/**
		 * @return Returns the SDK web address
		 */
		String getSDKUrl() {
			return sdkUrl;
		}

		/**
		 * @return Returns the JDK web address
		 */
		String getJDKUrl() {
			return jdkUrl;
		}

		String getSimulatorUrl() {
			return simulatorUrl;
		}

		/**
		 * @return a map of browser versions
		 */
		public Map<String, String> getBrowsersVersions() {
			// A copy, so callers may modify the result without changing these requirements.
			return new HashMap<String, String>(requiredBrowsersVersions);
		}

		/**
		 * Converts Object array to String array.
		 * 
		 * @param array
		 * @return string array
		 */
		static String[] toStringArray(Object[] array) {
			// Null input gives null, not an empty array; isUpdateRequired(String[], String[])
			// handles a null required array.
			String[] result = null;
			if (array != null) {
				result = new String[array.length];
				for (int i = 0; i < array.length; i++) {
					result[i] = array[i].toString();
				}
			}
			return result;
		}

	}

}
