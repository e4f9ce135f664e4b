package com.solroro.titanium.core;

import java.util.Set;

import com.solroro.titanium.core.tiapp.TiModuleElement;

/**
 * The model of a tiapp.xml file. XPaths may use the <code>ti:</code> prefix for the root element namespace.
 */
public interface ITiAppModel
{
	/**
	 * Returns the trimmed text of the element the definition names, or the default when it is missing.
	 */
	String getValue(TiElementDefinition definition, String defaultValue);

	/**
	 * Returns the trimmed text of the node the xpath selects, or the default when it is missing.
	 */
	String getValue(TiElementDefinition definition, String xpath, String defaultValue);

	/**
	 * Sets the text of the element the definition names, creating it when missing.
	 * 
	 * @return true if the value was set
	 */
	boolean setValue(TiElementDefinition definition, String value);

	/**
	 * Sets the text of the node the xpath selects. When it is missing, it is created if <code>create</code> is true.
	 * 
	 * @return true if the value was set
	 */
	boolean setValue(TiElementDefinition definition, String xpath, String value, boolean create);

	/**
	 * Sets the text of <code>&lt;property name="name"&gt;</code>, creating the property when missing.
	 * 
	 * @return true if the value was set
	 */
	boolean setProperty(String name, String value);

	/**
	 * @return the modules of <code>modules/module</code>, in document order; a new set on every call
	 */
	Set<TiModuleElement> getModules();

	/**
	 * Replaces the module elements with the given set.
	 * 
	 * @return true if the document changed
	 */
	boolean setModules(Set<TiModuleElement> modules);

	/**
	 * Reads the model from XML text, as from its file.
	 * 
	 * @return true if the text was read; text that does not parse leaves the model as it was
	 */
	boolean load(String xml);

	/**
	 * @return true if the model changed since it was read
	 */
	boolean isDirty();

	/**
	 * @return true if the file was parsed and its root is <code>ti:app</code>
	 */
	boolean isValid();

	/**
	 * @return the document as XML text, or null when the model is not valid
	 */
	String toXML();
}
