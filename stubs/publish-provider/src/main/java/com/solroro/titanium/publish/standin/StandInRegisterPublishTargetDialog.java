// Stand-in for the vendor's publish provider: registers a store of the stand-in upload service by its name.
package com.solroro.titanium.publish.standin;

import com.solroro.titanium.publish.PublishTarget;
import com.solroro.titanium.publish.ui.RegisterPublishTargetDialog;

import java.util.HashMap;

public class StandInRegisterPublishTargetDialog extends RegisterPublishTargetDialog
{
	@Override
	protected String getPublishTypeId()
	{
		return StandInPublishType.ID;
	}

	@Override
	protected boolean validatePublishTarget()
	{
		return true;
	}

	@Override
	protected void savePublishTarget()
	{
		publishTarget = new PublishTarget(publishTargetText.getText().trim(), new HashMap<String, String>(),
				StandInPublishType.ID);
	}
}
