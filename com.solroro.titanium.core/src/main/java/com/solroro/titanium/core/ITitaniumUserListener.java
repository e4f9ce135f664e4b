package com.solroro.titanium.core;

import com.solroro.titanium.core.user.TitaniumUser;

/**
 * Told when a user signs in or out.
 */
public interface ITitaniumUserListener
{
	void loggedIn(TitaniumUser user);

	void loggedOut();
}
