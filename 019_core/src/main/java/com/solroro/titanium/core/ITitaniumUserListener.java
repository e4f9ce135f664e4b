package com.solroro.titanium.core;

import com.solroro.titanium.core.user.TitaniumUser;

// Placeholder for the core type being written elsewhere; drop on merge.
public interface ITitaniumUserListener
{
	void loggedIn(TitaniumUser user);

	void loggedOut();
}
