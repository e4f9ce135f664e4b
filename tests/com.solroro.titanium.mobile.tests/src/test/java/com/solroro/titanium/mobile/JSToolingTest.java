/*
 * Sets up shared state once: a 3.2.0.GA SDK home written by a script, the core plugin's SDK path
 * preference pointing at it, and a "jstools" project with the mobile nature. Files are written
 * straight to the project's folder on disk and the project is then refreshed. Three tests read
 * that setup: the build path entries, require resolution, and a metadata loader run that rewrites
 * tiapp.xml. The loader test changes tiapp.xml on disk, and the other tests do not read that file.
 */
package com.solroro.titanium.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.aptana.buildpath.core.BuildPathContributorsRegistry;
import com.aptana.buildpath.core.IBuildPathEntry;
import com.aptana.js.core.inferencing.RequireResolversRegistry;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;

/**
 * The contributed build path and require resolver, and the metadata loader that fills missing deployment
 * targets.
 */
class JSToolingTest
{
	private static String sdkHome;
	private static IProject project;
	private static Path root;

	@BeforeAll
	static void mobileProject() throws Exception
	{
		sdkHome = System.getenv("TITANIUM_SDK_HOME"); //$NON-NLS-1$
		// The script takes the SDK home and the version to lay out; exit code 0 is required.
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), sdkHome, "3.2.0.GA") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.inheritIO().start().waitFor());
		// The preference is set before update, so the SDK locator finds the home just made.
		InstanceScope.INSTANCE.getNode(TitaniumCorePlugin.PLUGIN_ID).put(TitaniumMobileSDKLocator.SDK_PATH_PREF, sdkHome);
		TitaniumCorePlugin.getDefault().getSDKManager().update(TitaniumMobileSDKLocator.class);
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("jstools"); //$NON-NLS-1$
		// Created in the default location; the nature is added after open through the description.
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { MobileProjectNature.ID });
		project.setDescription(description, null);
		// write() works on this disk path outside the workspace, which is why refreshLocal
		// follows.
		root = project.getLocation().toFile().toPath();
		write("Resources/app.js", "var list = require('ui/list');"); //$NON-NLS-1$ //$NON-NLS-2$
		// ui/list exists only under Resources/android, and the store module only under
		// modules/commonjs, outside Resources.
		write("Resources/android/ui/list.js", ""); //$NON-NLS-1$ //$NON-NLS-2$
		write("modules/commonjs/store/1.0/index.js", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// No deployment targets are listed; the loader test expects them to be added.
		write("tiapp.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ti:app xmlns:ti=\"http://ti.solroro.example\">\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "\t<id>com.example.jstools</id>\n\t<sdk-version>3.2.0.GA</sdk-version>\n</ti:app>\n"); //$NON-NLS-1$
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
	}

	private static void write(String path, String text) throws Exception
	{
		// Makes any missing parent folders, then writes or replaces the file.
		Files.createDirectories(root.resolve(path).getParent());
		Files.writeString(root.resolve(path), text);
	}

	@Test
	void theBuildPathHoldsEachSDKsMetadataAndTheModulesFolder()
	{
		List<IBuildPathEntry> entries = BuildPathContributorsRegistry.getBuildPathEntries();
		// The metadata entry's path ends in the SDK's api.jsca under mobilesdk/linux/3.2.0.GA.
		assertTrue(entries.stream().anyMatch(e -> "Titanium Mobile SDK 3.2.0.GA".equals(e.getDisplayName()) //$NON-NLS-1$
				&& e.getPath().getPath().endsWith("/mobilesdk/linux/3.2.0.GA/api.jsca")), entries.toString()); //$NON-NLS-1$
		assertTrue(entries.stream().anyMatch(e -> "Titanium Modules".equals(e.getDisplayName())), entries.toString()); //$NON-NLS-1$
	}

	@Test
	void requireFindsPlatformFilesAndCommonJSModulesUnderResourcesOnly()
	{
		IPath resources = project.getLocation().append("Resources"); //$NON-NLS-1$
		// From Resources, "ui/list" resolves to the Android file, and "store" resolves to the
		// module's index.js under the project root.
		assertEquals(resources.append("android/ui/list.js"), RequireResolversRegistry.resolve("ui/list", project, resources, null)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(project.getLocation().append("modules/commonjs/store/1.0/index.js"), //$NON-NLS-1$
				RequireResolversRegistry.resolve("store", project, resources, null)); //$NON-NLS-1$
		// A relative path to a file that does not exist gives null.
		assertNull(RequireResolversRegistry.resolve("./missing", project, resources, null)); //$NON-NLS-1$
		// a file outside Resources is not the Titanium resolver's
		assertNull(RequireResolversRegistry.resolve("ui/list", project, project.getLocation(), null)); //$NON-NLS-1$
	}

	@Test
	void theMetadataLoaderWritesMissingTargetsAndImportsTheSDKsMetadata() throws Exception
	{
		// join blocks until the scheduled run ends, so the file checks below see its result.
		TiMobileMetadataLoader loader = new TiMobileMetadataLoader();
		loader.schedule();
		loader.join();
		String tiapp = Files.readString(root.resolve("tiapp.xml")); //$NON-NLS-1$
		// The missing targets are written with android true and iphone false.
		assertTrue(tiapp.contains("<target device=\"android\">true</target>"), tiapp); //$NON-NLS-1$
		assertTrue(tiapp.contains("<target device=\"iphone\">false</target>"), tiapp); //$NON-NLS-1$
		// The SDK's api.jsca is copied into the project's working location for the plugin.
		assertTrue(project.getWorkingLocation(MobilePlugin.PLUGIN_ID).append("api.jsca").toFile().isFile()); //$NON-NLS-1$
	}
}
