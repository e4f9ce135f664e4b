/*
 * Drives the login splash through its proxy setup link into the proxy dialog, where it ticks
 * authentication, enters host, port, user and password, and presses OK. It then signs in and
 * checks the JVM proxy system properties, the default Authenticator and the handler's proxy data
 * that result. These are process-wide, as is the signed-in user, so noProxy undoes the proxy
 * settings after the test. The SplashDriver steps run strictly in queue order, each retried every
 * 100 ms until it returns true.
 */
package com.solroro.titanium.rcp.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Authenticator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.aptana.core.util.StringUtil;
import com.solroro.titanium.core.DevPurpose;
import com.solroro.titanium.core.SimpleProxyAuthenticator;
import com.solroro.titanium.core.TitaniumCorePlugin;

/**
 * The proxy setup link on the splash opens the proxy dialog, and its OK sets the JVM's proxy.
 */
class ProxySetupTest
{
	/**
	 * Runs after the test whether it passed or not, so the proxy properties and Authenticator set
	 * through the dialog cannot reach later tests in the same JVM.
	 */
	@AfterEach
	void noProxy()
	{
		for (String key : new String[] { "proxyHost", "proxyPort", "proxySet", "http.proxyHost", "http.proxyPort", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				"https.proxyHost", "https.proxyPort", "https.proxySet", "http.proxyUserName", "http.proxyPassword" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		{
			System.clearProperty(key);
		}
		// Passing null removes any default Authenticator; the test asserts that one was installed,
		// so leaving it would change how later connections authenticate.
		Authenticator.setDefault(null);
	}

	@Test
	void proxyDialogSetsTheHttpsProxyWithItsCredentials() throws Exception
	{
		// The started process prints a line holding its URL, which becomes the account service URL
		// property; this must precede signup, which uses that service.
		Process standIn = SplashDriver.startStandIn();
		try
		{
			// The account must exist before the login step at the end. forgetSignedInUser then
			// clears the plugin's instance preferences and reloads the signed-in user, so the
			// splash opens on its options page.
			TitaniumCorePlugin.getDefault().getUserManager().signup("linus@example.com", "freax", "Linus", "T", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					DevPurpose.OTHER);
			SplashDriver.forgetSignedInUser();

			SplashDriver driver = new SplashDriver();
			// choose(false) selects the existing-account radio and presses Next; the link step
			// returns false, and is retried, until a visible label shows the ellipsified proxy
			// setup text.
			driver.then(SplashDriver.choose(false)).then(splash -> {
				List<Label> links = SplashDriver.visible(splash, Label.class,
						l -> StringUtil.ellipsify(Messages.TitaniumSplashHandler_LBL_ProxySetup).equals(l.getText()));
				links.forEach(SplashDriver::click);
				// Every match is clicked; a Label is not a Button, so click fires MouseUp rather
				// than Selection.
				return !links.isEmpty();
			}).then(splash -> {
				// The proxy dialog is a separate shell, found by its title among all shells of the
				// display; returning false keeps the step queued until it is visible.
				for (Shell shell : splash.getDisplay().getShells())
				{
					if (Messages.TitaniumSplashHandler_ProxySetup_Title.equals(shell.getText()) && shell.isVisible())
					{
						// Each check box is selected and its Selection event fired before the
						// fields are collected, so anything its listeners change about the fields
						// is already in place when they are read.
						for (Button auth : SplashDriver.visible(shell, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0))
						{
							auth.setSelection(true);
							SplashDriver.click(auth);
						}
						// Only editable fields are taken, in depth-first child order, and the
						// indexes assume that order is host, port, user name, password.
						List<Text> fields = SplashDriver.visible(shell, Text.class, t -> t.getEditable());
						fields.get(0).setText("proxy.example.org"); //$NON-NLS-1$
						fields.get(1).setText("3128"); //$NON-NLS-1$
						fields.get(2).setText("proxyuser"); //$NON-NLS-1$
						fields.get(3).setText("proxypass"); //$NON-NLS-1$
						SplashDriver.click(SplashDriver.button(shell, "OK")); //$NON-NLS-1$
						return true;
					}
				}
				return false;
			}).then(SplashDriver.fill(Messages.TitaniumSplashHandler_Login, "linus@example.com", "freax")); //$NON-NLS-1$ //$NON-NLS-2$
			// Returns when the handler lets the workbench go on, or after the 60 s deadline with
			// failure set.
			driver.run();

			// failure is set only on timeout, so null means every queued step ran.
			assertNull(driver.failure);
			assertEquals("proxy.example.org", System.getProperty("https.proxyHost")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("3128", System.getProperty("https.proxyPort")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("proxy.example.org", System.getProperty("http.proxyHost")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("true", System.getProperty("https.proxySet")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("proxyuser", System.getProperty("http.proxyUserName")); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(Authenticator.getDefault() instanceof SimpleProxyAuthenticator);
			assertEquals("HTTPS", TitaniumSplashHandler.getProxyData().getType()); //$NON-NLS-1$
		}
		finally
		{
			// In finally so the service process is ended even when an assertion fails.
			standIn.destroy();
		}
	}
}
