// Stand-in for the base IDE's dashboard answers: what an action returns to the page when it has nothing else.
package com.aptana.portal.ui.dispatch;

public interface IBrowserNotificationConstants
{
	String JSON_OK = "\"ok\""; //$NON-NLS-1$
	String JSON_ERROR = "\"error\""; //$NON-NLS-1$
}
