/*
 * Runs the login splash through sign-up and sign-in against an account service process started
 * once for the class, then checks which user the user manager is signed in as and which dialogs
 * were shown. Each test starts signed out through forgetSignedInUser and queues SplashDriver steps
 * that are retried on a timer until they can act. A run ends when the splash lets the workbench go
 * on, or with failure set after a minute.
 */
package com.solroro.titanium.rcp.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.solroro.titanium.core.DevPurpose;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumUserManager;

/**
 * Sign up and sign in on the login splash, against the account stand-in.
 */
class TitaniumSplashHandlerTest
{
	private static Process standIn;
	private final TitaniumUserManager users = TitaniumCorePlugin.getDefault().getUserManager();

	@BeforeAll
	static void startStandIn() throws Exception
	{
		standIn = SplashDriver.startStandIn();
	}

	@AfterAll
	static void stopStandIn()
	{
		standIn.destroy();
	}

	@BeforeEach
	void signedOut() throws Exception
	{
		// Clears the plugin's instance preferences and reloads the signed-in user, so each splash
		// run shows the options page instead of going on with a user from an earlier test.
		SplashDriver.forgetSignedInUser();
	}

	@Test
	void signUpOpensTheWorkbenchAndIsRememberedAtTheNextStart() throws Exception
	{
		// choose(true) picks the new-account radio; fill then needs exactly five visible text
		// fields, filled in order as address, first name, last name, password and its
		// confirmation.
		SplashDriver driver = new SplashDriver().then(SplashDriver.choose(true)).then(
				SplashDriver.fill(Messages.TitaniumSplashHandler_LBL_Signup, "grace@example.com", "Grace", "Hopper", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"cobol59", "cobol59")); //$NON-NLS-1$ //$NON-NLS-2$
		driver.run();
		assertNull(driver.failure);
		assertEquals("grace@example.com", users.getSignedInUser().getUsername()); //$NON-NLS-1$

		// the next start goes straight on with the remembered user
		SplashDriver next = new SplashDriver();
		// With no steps the timer returns at once and never checks the deadline, so this run
		// returns only if the splash goes on by itself with the remembered user.
		next.run();
		assertNull(next.failure);
		assertEquals("grace@example.com", users.getSignedInUser().getUsername()); //$NON-NLS-1$
	}

	@Test
	void wrongPasswordShowsTheErrorAndKeepsTheLoginPage() throws Exception
	{
		// The account is created directly and then forgotten, so the only way back to a signed-in
		// user is through the login page.
		users.signup("alan@example.com", "enigma", "Alan", "Turing", DevPurpose.EDUCATION); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		SplashDriver.forgetSignedInUser();

		SplashDriver driver = new SplashDriver();
		// The wrong password raises an error dialog; dismissDialog records its title plus each
		// Link's text after a '|', presses OK, and the correct password is entered on the same
		// page.
		driver.then(SplashDriver.choose(false))
				.then(SplashDriver.fill(Messages.TitaniumSplashHandler_Login, "alan@example.com", "bombe")) //$NON-NLS-1$ //$NON-NLS-2$
				.then(driver.dismissDialog())
				.then(SplashDriver.fill(Messages.TitaniumSplashHandler_Login, "alan@example.com", "enigma")); //$NON-NLS-1$ //$NON-NLS-2$
		driver.run();
		assertNull(driver.failure);
		// One dialog only: the second, correct login must not raise another.
		assertEquals(1, driver.dialogs.size());
		assertTrue(driver.dialogs.get(0).startsWith(Messages.TitaniumSplashHandler_LoginError_Title), driver.dialogs.get(0));
		assertTrue(driver.dialogs.get(0).contains(Messages.TitaniumSplashHandler_ERR_InvalidCredentials), driver.dialogs.get(0));
		assertEquals("alan@example.com", users.getSignedInUser().getUsername()); //$NON-NLS-1$
	}

	@Test
	void signUpRulesAreCheckedBeforeTheServiceIsAsked() throws Exception
	{
		SplashDriver driver = new SplashDriver();
		// Four attempts in order: a short padded password, a mismatched confirmation, an address
		// the service already holds, and finally a valid sign-up. Each of the first three is
		// followed by dismissing its error dialog.
		driver.then(SplashDriver.choose(true))
				.then(SplashDriver.fill(Messages.TitaniumSplashHandler_LBL_Signup, "edsger@example.com", "Edsger", //$NON-NLS-1$ //$NON-NLS-2$
						"Dijkstra", "  ab  ", "  ab  ")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.then(driver.dismissDialog())
				.then(SplashDriver.fill(Messages.TitaniumSplashHandler_LBL_Signup, "edsger@example.com", "Edsger", //$NON-NLS-1$ //$NON-NLS-2$
						"Dijkstra", "goto-less", "goto-more")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.then(driver.dismissDialog())
				// an address the service already has is refused by the service itself
				.then(SplashDriver.fill(Messages.TitaniumSplashHandler_LBL_Signup, "barbara@example.com", "Edsger", //$NON-NLS-1$ //$NON-NLS-2$
						"Dijkstra", "goto-less", "goto-less")) //$NON-NLS-1$ //$NON-NLS-2$
				.then(driver.dismissDialog())
				.then(SplashDriver.fill(Messages.TitaniumSplashHandler_LBL_Signup, "edsger@example.com", "Edsger", //$NON-NLS-1$ //$NON-NLS-2$
						"Dijkstra", "goto-less", "goto-less")); //$NON-NLS-1$ //$NON-NLS-2$
		// Steps run only inside run, so this account can still be created after the steps are
		// queued, as long as it is before run; forgetting it again keeps the splash signed out.
		users.signup("barbara@example.com", "clu-1974", "Barbara", "Liskov", DevPurpose.BUSINESS); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		SplashDriver.forgetSignedInUser();
		driver.run();
		assertNull(driver.failure);
		// One dialog per refused attempt; the final valid sign-up must raise none.
		assertEquals(3, driver.dialogs.size(), driver.dialogs.toString());
		assertTrue(driver.dialogs.get(0).contains(Messages.TitaniumSplashHandler_Signup_InvalidPassword));
		assertTrue(driver.dialogs.get(1).contains(Messages.TitaniumSplashHandler_Signup_PasswordsNotMatch));
		// This text comes from the service's reply, not from a Messages constant, so only a
		// substring is checked.
		assertTrue(driver.dialogs.get(2).contains("already exists"), driver.dialogs.get(2)); //$NON-NLS-1$
		assertEquals("edsger@example.com", users.getSignedInUser().getUsername()); //$NON-NLS-1$
	}
}
