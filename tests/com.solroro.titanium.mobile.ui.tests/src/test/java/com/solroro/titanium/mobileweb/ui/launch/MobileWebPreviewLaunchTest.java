package com.solroro.titanium.mobileweb.ui.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.browser.BrowserManager;
import org.eclipse.ui.internal.browser.IBrowserDescriptorWorkingCopy;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.solroro.titanium.mobileweb.ui.propertyTesters.MobileWebModulePropertyTester;
import com.solroro.titanium.mobileweb.ui.propertyTesters.MobileWebPropertyTester;

/**
 * Run As > Mobile Web Preview, through the launch type that the plug-in registers: the titanium stand-in builds
 * build/mobileweb, the built-in web server serves it over HTTP and the chosen external browser gets its URL; the
 * same page in the Android emulator.
 */
@SuppressWarnings("restriction")
class MobileWebPreviewLaunchTest
{
	private static IProject project;
	private static File opened;
	private static File browser;

	@BeforeAll
	static void projectAndBrowser() throws Exception
	{
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getenv("TITANIUM_SDK_HOME")).inheritIO().start().waitFor()); //$NON-NLS-1$
		File root = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
		assertEquals(0, new ProcessBuilder("titanium", "create", "--name", "WebPreview", "--id", "com.example.web", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"--platforms", "mobileweb", "--workspace-dir", root.getPath()).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("WebPreview"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		// a browser that writes down the URL it is given
		opened = File.createTempFile("opened", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
		browser = File.createTempFile("browser", ".sh"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(browser.toPath(), "#!/bin/sh\necho \"$@\" > " + opened + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		browser.setExecutable(true);
		IBrowserDescriptorWorkingCopy descriptor = BrowserManager.getInstance().createExternalWebBrowser();
		descriptor.setName("recorder"); //$NON-NLS-1$
		descriptor.setLocation(browser.getPath());
		descriptor.save();
	}

	@AfterAll
	static void deleteProject() throws CoreException
	{
		project.delete(true, new NullProgressMonitor());
	}

	private static ILaunchConfigurationWorkingCopy configuration(String browserExecutable) throws CoreException
	{
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy wc = manager.getLaunchConfigurationType(
				"com.solroro.titanium.mobileweb.ui.preview.launchConfigurationType").newInstance(null, "preview"); //$NON-NLS-1$ //$NON-NLS-2$
		wc.setAttribute("ATTR_PROJECT_NAME", project.getName()); //$NON-NLS-1$
		wc.setAttribute("browser_use_global", false); //$NON-NLS-1$
		wc.setAttribute("browser_use_external", true); //$NON-NLS-1$
		wc.setAttribute("browser_executable", browserExecutable); //$NON-NLS-1$
		return wc;
	}

	@Test
	void previewBuildsServesThePageAndOpensItsUrl() throws Exception
	{
		configuration(browser.getPath()).launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
		long deadline = System.currentTimeMillis() + 20000;
		while (opened.length() == 0 && System.currentTimeMillis() < deadline)
		{
			if (!Display.getCurrent().readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		String url = Files.readString(opened.toPath()).trim();
		assertTrue(url.matches("http://127\\.0\\.0\\.1:\\d+/index\\.html"), url); //$NON-NLS-1$
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream())
		{
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Resources/app.js")); //$NON-NLS-1$
		}
		HttpURLConnection appJs = (HttpURLConnection) new URL(new URL(url), "Resources/app.js").openConnection(); //$NON-NLS-1$
		assertEquals(200, appJs.getResponseCode());
		HttpURLConnection outside = (HttpURLConnection) new URL(new URL(url), "../tiapp.xml").openConnection(); //$NON-NLS-1$
		assertEquals(404, outside.getResponseCode());
	}

	/** The page opens in the stand-in emulator's browser, at the address the emulator sees the host at. */
	@Test
	void theEmulatorLaunchAsksAdbToOpenTheUrl() throws Exception
	{
		File sdk = Files.createTempDirectory("android").resolve("sdk").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		File stubs = new File(System.getProperty("titanium.makeSDKHome")).getParentFile().getParentFile(); //$NON-NLS-1$
		assertEquals(0, new ProcessBuilder("cp", "-r", new File(stubs, "android-sdk").getPath(), sdk.getPath()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.start().waitFor());
		InstanceScope.INSTANCE.getNode("com.solroro.titanium.mobile").put("ANDROID_SDK_PATH", sdk.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		// other tests may have dropped the preference node the SDK manager listens on
		com.solroro.titanium.core.TitaniumCorePlugin.getDefault().getSDKManager()
				.update(com.solroro.titanium.mobile.android.AndroidSDKLocator.class);
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(
				"com.solroro.titanium.mobileweb.ui.emulator.launchConfigurationType").newInstance(null, "emulator"); //$NON-NLS-1$ //$NON-NLS-2$
		wc.setAttribute("ATTR_PROJECT_NAME", project.getName()); //$NON-NLS-1$
		wc.setAttribute("sdk_version", "2.3.3"); //$NON-NLS-1$ //$NON-NLS-2$
		wc.setAttribute("screen_type", "HVGA"); //$NON-NLS-1$ //$NON-NLS-2$
		ILaunch launch = wc.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
		File opened = new File(sdk, ".emulator-browser"); //$NON-NLS-1$
		long deadline = System.currentTimeMillis() + 60000;
		while (!opened.exists() && System.currentTimeMillis() < deadline)
		{
			if (!Display.getCurrent().readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		launch.terminate();
		String url = Files.readString(opened.toPath()).trim();
		assertTrue(url.matches("\"?http://10\\.0\\.2\\.2:\\d+/index\\.html\"?"), url); //$NON-NLS-1$
	}

	/** The shortcuts' property testers: an app on a Mobile Web SDK; a module only with a mobileweb manifest. */
	@Test
	void theTestersTellAMobileWebAppFromAMobileWebModule() throws Exception
	{
		assertTrue(new MobileWebPropertyTester().test(project, "hasMobileWebSDK", null, null)); //$NON-NLS-1$
		assertFalse(MobileWebModulePropertyTester.isMobileWebModuleProject(project));
		project.getFile("timodule.xml").create(new ByteArrayInputStream(new byte[0]), true, null); //$NON-NLS-1$
		project.getFile("manifest").create(new ByteArrayInputStream("platform: android\n".getBytes()), true, null); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(MobileWebModulePropertyTester.isMobileWebModuleProject(project));
		project.getFile("manifest").setContents(new ByteArrayInputStream("platform: mobileweb\n".getBytes()), true, false, //$NON-NLS-1$ //$NON-NLS-2$
				null);
		assertTrue(MobileWebModulePropertyTester.isMobileWebModuleProject(project));
		project.getFile("timodule.xml").delete(true, null); //$NON-NLS-1$
		project.getFile("manifest").delete(true, null); //$NON-NLS-1$
	}

	@Test
	void aMissingBrowserOrDebugModeStopsTheLaunch() throws Exception
	{
		assertThrows(CoreException.class, () -> configuration("/no/such/browser") //$NON-NLS-1$
				.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor()));
		assertThrows(CoreException.class, () -> configuration(browser.getPath())
				.launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor()));
	}
}
