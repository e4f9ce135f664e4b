/*
 * Describes one leaf entry of the Eclipse help contents: a fixed label and link, always enabled,
 * with no children or subtopics.
 */
package com.solroro.titanium.mobile.documentation;

import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.help.ITopic;
import org.eclipse.help.IUAElement;

/**
 * A help topic with no subtopics: the documentation of one Titanium Mobile SDK.
 */
public class MobileSDKTopic implements ITopic
{
	private final String label;
	private final String href;

	public MobileSDKTopic(String label, String href)
	{
		this.label = label;
		this.href = href;
	}

	public boolean isEnabled(IEvaluationContext context)
	{
		return true;
	}

	public IUAElement[] getChildren()
	{
		// An empty array rather than null, so callers can loop over the children without a null
		// check.
		return new IUAElement[0];
	}

	public String getHref()
	{
		return href;
	}

	public String getLabel()
	{
		return label;
	}

	public ITopic[] getSubtopics()
	{
		return new ITopic[0];
	}
}
