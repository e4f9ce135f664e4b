// Stand-in for the base IDE's kinds of project templates.
package com.aptana.core.projects.templates;

public enum TemplateType
{
	TITANIUM_MOBILE, ALL
}
