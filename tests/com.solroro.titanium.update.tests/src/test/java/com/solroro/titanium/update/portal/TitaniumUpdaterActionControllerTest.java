package com.solroro.titanium.update.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.aptana.portal.ui.dispatch.BrowserNotifier;
import com.aptana.portal.ui.dispatch.DashboardServer;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.update.UpdatesStandIn;

/**
 * The dashboard's Titanium SDK controller, called through the dashboard's bridge, installs an SDK from a URL and
 * pushes the SDK status back to the page; a refused URL's error is gone from the next good install's status.
 */
class TitaniumUpdaterActionControllerTest
{
	@Test
	void theDashboardInstallsAnSDKThroughItsControllerAndIsToldTheStatus() throws Exception
	{
		String standIn = UpdatesStandIn.start();
		UpdatesStandIn.sdkHome();
		BrowserNotifier.getInstance().takeNotifications();
		// a URL the server refuses ends in the install's error
		DashboardServer.dispatch("{\"controller\": \"titaniumSDK\", \"action\": \"installSDK\", " //$NON-NLS-1$
				+ "\"args\": [\"" + standIn + "/sdk/none.zip\"]}"); //$NON-NLS-1$ //$NON-NLS-2$
		final StringBuilder notifications = new StringBuilder();
		UpdatesStandIn.waitFor(() -> notifications.append(BrowserNotifier.getInstance().takeNotifications()).indexOf(
				"\"status\":\"error\"") >= 0, shell -> {}); //$NON-NLS-1$
		assertEquals("\"ok\"", DashboardServer.dispatch("{\"controller\": \"titaniumSDK\", \"action\": \"installSDK\", " //$NON-NLS-1$ //$NON-NLS-2$
				+ "\"args\": [\"" + standIn + "/sdk/mobilesdk-3.6.0.GA-linux.zip\"]}")); //$NON-NLS-1$ //$NON-NLS-2$
		UpdatesStandIn.waitFor(() -> notifications.append(BrowserNotifier.getInstance().takeNotifications()).indexOf(
				"\"status\":\"ok\"") >= 0, shell -> {}); //$NON-NLS-1$
		assertTrue(notifications.indexOf("\"event\":\"titaniumSDK\"") >= 0, notifications.toString()); //$NON-NLS-1$
		assertTrue(TitaniumMobileSDKLocator.getInstance().findVersion("3.6.0.GA") != null); //$NON-NLS-1$
		// the good install's answer lists the new SDK and carries the earlier error no more
		int ok = notifications.lastIndexOf("\"status\":\"ok\""); //$NON-NLS-1$
		String answer = notifications.substring(notifications.lastIndexOf("{", ok), ok); //$NON-NLS-1$
		assertTrue(answer.contains("3.6.0.GA") && answer.contains("\"message\":\"\""), answer); //$NON-NLS-1$ //$NON-NLS-2$

		// a controller the dashboard names that is not contributed gets an error
		assertTrue(DashboardServer.dispatch("{\"controller\": \"none\", \"action\": \"x\"}").contains("\"error\"")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
