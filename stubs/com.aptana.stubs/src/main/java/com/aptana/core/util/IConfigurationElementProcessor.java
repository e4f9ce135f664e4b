// Stand-in for the base IDE's extension element visitor: the members this product calls.
package com.aptana.core.util;

import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

public interface IConfigurationElementProcessor
{
	void processElement(IConfigurationElement element);

	Set<String> getSupportElementNames();
}
