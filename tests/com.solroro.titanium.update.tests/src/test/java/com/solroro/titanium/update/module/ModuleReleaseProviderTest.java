/*
 * Starts the server the module list points at, seeds a fresh SDK home, and reloads the module
 * releases. The first release must be Example Maps 1.2.0, be relevant, and have release notes
 * naming its archive. Installing it with a null first argument must put a manifest under both the
 * android and iphone module folders. After that, the same release object must report itself no
 * longer relevant.
 */
package com.solroro.titanium.update.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

import com.solroro.titanium.update.ITitaniumReleaseProviderManager;
import com.solroro.titanium.update.ITitaniumReleaseProviderManager.ReleaseType;
import com.solroro.titanium.update.TitaniumRelease;
import com.solroro.titanium.update.TitaniumUpdatePlugin;
import com.solroro.titanium.update.UpdatesStandIn;

/**
 * A module of the module list (titanium.moduleListUrl) installs into the Titanium SDK home, and is then no longer
 * offered.
 */
class ModuleReleaseProviderTest
{
	@Test
	void aListedModuleInstallsIntoTheSDKAndIsThenNoLongerOffered() throws Exception
	{
		UpdatesStandIn.start();
		File home = UpdatesStandIn.sdkHome();
		ITitaniumReleaseProviderManager manager = TitaniumUpdatePlugin.getDefault().getTitaniumReleaseProviderManager();
		// Resets the provider before reading, so the releases are fetched afresh for this test's
		// server and home.
		manager.resetProvider(ReleaseType.MODULE);
		List<TitaniumRelease> modules = manager.getReleases(ReleaseType.MODULE);
		assertEquals("Example Maps 1.2.0", modules.get(0).getName() + ' ' + modules.get(0).getVersion()); //$NON-NLS-1$
		assertTrue(modules.get(0).isRelevant());
		// the update wizard shows the release notes the list names
		assertTrue(modules.get(0).getReleaseNotesText().contains("ti.example.maps-1.2.0")); //$NON-NLS-1$

		// The status message becomes the failure text if the install is not OK.
		IStatus status = modules.get(0).install(null, new NullProgressMonitor());
		assertTrue(status.isOK(), status.getMessage());
		assertTrue(new File(home, "modules/android/ti.example.maps/1.2.0/manifest").isFile()); //$NON-NLS-1$
		assertTrue(new File(home, "modules/iphone/ti.example.maps/1.2.0/manifest").isFile()); //$NON-NLS-1$
		// Asked again on the same object after the install, so the answer must follow the SDK
		// home's new contents.
		assertFalse(modules.get(0).isRelevant());
	}
}
