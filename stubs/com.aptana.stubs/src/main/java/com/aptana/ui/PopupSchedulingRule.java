// Stand-in for the base IDE's popup rule: jobs that show popups hold it, so one popup shows at a time.
package com.aptana.ui;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class PopupSchedulingRule implements ISchedulingRule
{
	public static final PopupSchedulingRule INSTANCE = new PopupSchedulingRule();

	public boolean contains(ISchedulingRule rule)
	{
		return rule == this;
	}

	public boolean isConflicting(ISchedulingRule rule)
	{
		return rule == this;
	}
}
