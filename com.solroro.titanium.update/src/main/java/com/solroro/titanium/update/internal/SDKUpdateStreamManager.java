package com.solroro.titanium.update.internal;

import java.util.ArrayList;
import java.util.List;

import com.solroro.titanium.update.TitaniumSDKUpdater;

/**
 * The Titanium SDK release streams: the release list the updater reads (system property
 * titanium.releaseListUrl, else {@link TitaniumSDKUpdater#RELEASE_LIST_URL}).
 */
public class SDKUpdateStreamManager
{
	private static final SDKUpdateStreamManager INSTANCE = new SDKUpdateStreamManager();

	public static SDKUpdateStreamManager getInstance()
	{
		return INSTANCE;
	}

	public List<SDKUpdateStream> getUpdateStreams()
	{
		List<SDKUpdateStream> streams = new ArrayList<SDKUpdateStream>();
		streams.add(new SDKUpdateStream("Release", System.getProperty("titanium.releaseListUrl", //$NON-NLS-1$ //$NON-NLS-2$
				TitaniumSDKUpdater.RELEASE_LIST_URL), 0));
		return streams;
	}
}
