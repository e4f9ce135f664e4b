// Stand-in for the vendor's publish provider: its entry in the Publish menu.
package com.solroro.titanium.publish.standin;

import com.solroro.titanium.publish.ui.PublishContributionItem;

public class StandInPublishContributionItem extends PublishContributionItem
{
	public StandInPublishContributionItem()
	{
		super("com.solroro.titanium.publish.standin.menu", StandInPublishType.ID); //$NON-NLS-1$
	}
}
