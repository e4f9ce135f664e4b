// Stand-in for the base IDE's JS index writer: types and properties as index entries. A property's
// key is its owning type, its name and its types, separated by NUL.
package com.aptana.js.internal.core.index;

import java.net.URI;

import com.aptana.index.core.Index;
import com.aptana.js.core.model.PropertyElement;
import com.aptana.js.core.model.TypeElement;

public class JSIndexWriter
{
	public static final String TYPE = "js.type"; //$NON-NLS-1$
	public static final String PROPERTY = "js.property"; //$NON-NLS-1$

	public void writeType(Index index, TypeElement type, URI location)
	{
		index.addEntry(TYPE, type.getName(), location);
	}

	public void writeProperty(Index index, PropertyElement property, URI location)
	{
		index.addEntry(PROPERTY,
				property.getOwningType() + '\0' + property.getName() + '\0' + String.join(",", property.getTypes()), //$NON-NLS-1$
				location);
	}
}
