// Stand-in for the base IDE's marker of a product's default project template.
package com.aptana.projects.templates;

import com.aptana.core.projects.templates.IProjectTemplate;

public interface IDefaultProjectTemplate extends IProjectTemplate
{
}
