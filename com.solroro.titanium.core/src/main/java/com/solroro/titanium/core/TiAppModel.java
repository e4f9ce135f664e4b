/*
 * Wraps a tiapp.xml file as a namespace-aware DOM and reads or writes its elements through XPath
 * paths in which the prefix ti stands for whatever namespace the root declares for it. Lookups go
 * through find, which closes any open predicate and returns null while the model is invalid;
 * writes that miss a node go through create, which builds the missing steps, and append, which
 * copies the surrounding indentation. Each change sets the dirty flag, which a successful load
 * clears.
 */
package com.solroro.titanium.core;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.DeployType;
import com.solroro.titanium.core.tiapp.TiModuleElement;

/**
 * The DOM model of a tiapp.xml file. Content the model does not know is kept as it is.
 */
class TiAppModel implements ITiAppModel
{
	private static final String TI_PREFIX = "ti"; //$NON-NLS-1$
	private static final String MODULES = "modules"; //$NON-NLS-1$
	private static final String MODULE = "module"; //$NON-NLS-1$
	private static final String PLATFORM = "platform"; //$NON-NLS-1$
	private static final String VERSION = "version"; //$NON-NLS-1$
	private static final String DEPLOY_TYPE = "deploy-type"; //$NON-NLS-1$
	private static final Pattern PREDICATE = Pattern.compile("\\[@([\\w:-]+)=[\"']([^\"']*)[\"']\\]"); //$NON-NLS-1$

	private Document document;
	/** The namespace that the document's ti: prefix stands for. */
	private String tiNamespace = XMLConstants.NULL_NS_URI;
	/**
	 * Set by changes to the DOM and cleared only by a successful load; the constructor leaves it
	 * false.
	 */
	private boolean dirty;
	private final XPath xpath;

	TiAppModel(File file)
	{
		xpath = XPathFactory.newInstance().newXPath();
		// Resolves the ti prefix through the tiNamespace field, so it follows whichever document
		// was read last; unprefixed XPath steps match elements with no namespace.
		xpath.setNamespaceContext(new NamespaceContext()
		{
			public String getNamespaceURI(String prefix)
			{
				return TI_PREFIX.equals(prefix) ? tiNamespace : XMLConstants.NULL_NS_URI;
			}

			public String getPrefix(String namespaceURI)
			{
				return tiNamespace.equals(namespaceURI) ? TI_PREFIX : null;
			}

			public Iterator<String> getPrefixes(String namespaceURI)
			{
				return Collections.singletonList(getPrefix(namespaceURI)).iterator();
			}
		});
		try
		{
			read(new InputSource(file.toURI().toASCIIString()));
		}
		catch (Exception e)
		{
			// an unreadable file gives an invalid model
			log(e);
		}
	}

	public boolean load(String xml)
	{
		try
		{
			read(new InputSource(new StringReader(xml)));
		}
		catch (Exception e)
		{
			// text that does not parse leaves the model as it was
			return false;
		}
		// Freshly loaded text counts as unchanged, even if earlier edits were never written out.
		dirty = false;
		return true;
	}

	private void read(InputSource source) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// External entities and the external DTD are not fetched, so parsing reads only the given
		// source.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		Document parsed = factory.newDocumentBuilder().parse(source);
		// The prefix is looked up on the root element; a declaration only on a child leaves
		// tiNamespace empty and the model invalid.
		String namespace = parsed.getDocumentElement().lookupNamespaceURI(TI_PREFIX);
		// The parsed document replaces the current one only after parse returns, which is what
		// lets load fail without touching the model.
		document = parsed;
		tiNamespace = (namespace == null) ? XMLConstants.NULL_NS_URI : namespace;
	}

	public String getValue(TiElementDefinition definition, String defaultValue)
	{
		return getValue(definition, definition.getXPath(), defaultValue);
	}

	public String getValue(TiElementDefinition definition, String path, String defaultValue)
	{
		Node node = find(path);
		// Text is trimmed, so content such as "\n  1.0\n" reads as "1.0"; a missing node or an
		// invalid model yields defaultValue.
		return (node == null) ? defaultValue : node.getTextContent().trim();
	}

	public boolean setValue(TiElementDefinition definition, String value)
	{
		return setValue(definition, definition.getXPath(), value, true);
	}

	public boolean setValue(TiElementDefinition definition, String path, String value, boolean create)
	{
		Node node = find(path);
		// Creation is skipped on an invalid model, where find also returns null, so the call
		// reports false.
		if (node == null && create && isValid())
		{
			node = create(close(path));
		}
		if (node == null)
		{
			return false;
		}
		// A null value clears the text; dirty is set only when the text really changes, so writing
		// the value already there returns true and leaves the model clean.
		if (value == null ? node.getTextContent().length() > 0 : !value.equals(node.getTextContent()))
		{
			node.setTextContent(value);
			dirty = true;
		}
		return true;
	}

	public boolean setProperty(String name, String value)
	{
		// Builds a path such as /ti:app/property[@name="foo"]; when that is missing, create makes
		// the property element with that name attribute.
		return setValue(TiElementDefinition.PROPERTY, TiElementDefinition.PROPERTY.getXPath() + "[@name=\"" + name //$NON-NLS-1$
				+ "\"]", value, true); //$NON-NLS-1$
	}

	public Set<TiModuleElement> getModules()
	{
		// A LinkedHashSet keeps document order; attributes an element lacks come back as null.
		Set<TiModuleElement> modules = new LinkedHashSet<TiModuleElement>();
		for (Element element : getModuleElements())
		{
			modules.add(new TiModuleElement(element.getTextContent().trim(), attribute(element, VERSION), attribute(
					element, PLATFORM), DeployType.toDeployType(attribute(element, DEPLOY_TYPE))));
		}
		return modules;
	}

	public boolean setModules(Set<TiModuleElement> modules)
	{
		// Comparing as lists makes order count: the same modules in another order still rewrite
		// the section.
		if (!isValid() || new ArrayList<TiModuleElement>(getModules()).equals(new ArrayList<TiModuleElement>(modules)))
		{
			return false;
		}
		Node parent = find("/ti:app/modules"); //$NON-NLS-1$
		if (parent == null)
		{
			parent = create("/ti:app/modules"); //$NON-NLS-1$
		}
		for (Element element : getModuleElements())
		{
			Node before = element.getPreviousSibling();
			// Dropping the indentation text before each removed module keeps blank lines from
			// piling up when append adds the new ones.
			if (isWhitespace(before))
			{
				parent.removeChild(before);
			}
			parent.removeChild(element);
		}
		for (TiModuleElement module : modules)
		{
			// Module elements get no namespace, matching the unprefixed steps of the XPath that
			// reads them back.
			Element element = document.createElement(MODULE);
			setAttribute(element, PLATFORM, module.getPlatform());
			setAttribute(element, VERSION, module.getVersion());
			setAttribute(element, DEPLOY_TYPE, module.getDeployType() == null ? null : module.getDeployType()
					.toString());
			element.setTextContent(module.getID());
			append(parent, element);
		}
		dirty = true;
		return true;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public boolean isValid()
	{
		if (document == null)
		{
			return false;
		}
		Element root = document.getDocumentElement();
		// Valid means the root declares ti, sits in that namespace and is named app; an empty
		// namespace never counts.
		return tiNamespace.length() > 0 && tiNamespace.equals(root.getNamespaceURI()) && "app".equals(root.getLocalName()); //$NON-NLS-1$
	}

	public String toXML()
	{
		if (!isValid())
		{
			return null;
		}
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			StringWriter writer = new StringWriter();
			// The declaration is written by hand and the transformer told to omit its own, so each
			// top-level node, comments included, is serialised separately; a newline follows each
			// except a document type.
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
			for (Node child = document.getFirstChild(); child != null; child = child.getNextSibling())
			{
				transformer.transform(new DOMSource(child), new StreamResult(writer));
				if (child.getNodeType() != Node.DOCUMENT_TYPE_NODE)
				{
					writer.write('\n');
				}
			}
			return writer.toString();
		}
		catch (Exception e)
		{
			log(e);
			return null;
		}
	}

	private List<Element> getModuleElements()
	{
		List<Element> elements = new ArrayList<Element>();
		try
		{
			if (isValid())
			{
				// An invalid model or a failing expression yields an empty list.
				NodeList nodes = (NodeList) xpath.evaluate("/ti:app/modules/module", document, XPathConstants.NODESET); //$NON-NLS-1$
				for (int i = 0; i < nodes.getLength(); i++)
				{
					elements.add((Element) nodes.item(i));
				}
			}
		}
		catch (XPathExpressionException e)
		{
			log(e);
		}
		return elements;
	}

	private Node find(String path)
	{
		if (!isValid())
		{
			return null;
		}
		try
		{
			return (Node) xpath.evaluate(close(path), document, XPathConstants.NODE);
		}
		catch (XPathExpressionException e)
		{
			log(e);
			return null;
		}
	}

	/**
	 * Creates the missing steps of a simple path such as <code>/ti:app/a/b[@c="d"]</code>, with the predicate
	 * attributes, and returns the last element.
	 */
	private Node create(String path)
	{
		Node parent = document;
		StringBuilder current = new StringBuilder();
		// The split ignores slashes inside brackets:
		// /ti:app/deployment-targets/target[@device="ipad"] gives the steps ti:app,
		// deployment-targets and target[@device="ipad"]; each growing prefix is looked up and only
		// missing steps are created.
		for (String step : path.substring(1).split("/(?![^\\[]*\\])")) //$NON-NLS-1$
		{
			current.append('/').append(step);
			Node node = find(current.toString());
			if (node == null)
			{
				int bracket = step.indexOf('[');
				String name = (bracket < 0) ? step : step.substring(0, bracket);
				// Only ti-prefixed steps are created in the ti namespace; others get none, like
				// the existing children.
				Element element = name.startsWith(TI_PREFIX + ':') ? document.createElementNS(tiNamespace, name)
						: document.createElement(name);
				Matcher matcher = PREDICATE.matcher(step);
				while (matcher.find())
				{
					element.setAttribute(matcher.group(1), matcher.group(2));
				}
				node = append(parent, element);
				dirty = true;
			}
			parent = node;
		}
		return parent;
	}

	/**
	 * Closes a predicate the caller left open, as in {@link TitaniumConstants#DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX}.
	 */
	private static String close(String path)
	{
		StringBuilder result = new StringBuilder(path);
		// Open is the count of [ minus the count of ]: for target[@device='ipad' that is 1 minus
		// 0, so one ] is appended; balanced or over-closed paths stay as they are.
		int open = path.length() - path.replace("[", "").length() - (path.length() - path.replace("]", "").length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		for (int i = 0; i < open; i++)
		{
			result.append(']');
		}
		return result.toString();
	}

	/**
	 * Appends the child with the indentation of its last sibling, before the closing whitespace.
	 */
	private Node append(Node parent, Node child)
	{
		Node last = parent.getLastChild();
		// Without trailing whitespace there is no indentation to copy.
		if (!isWhitespace(last))
		{
			return parent.appendChild(child);
		}
		Node sibling = last.getPreviousSibling();
		// Reuses the whitespace in front of the last element as the indent, or else the closing
		// whitespace plus a tab: for <modules>\n\t</modules> the last child is "\n\t", so the new
		// child goes in after "\n\t\t".
		String indent = (sibling != null && isWhitespace(sibling.getPreviousSibling())) ? sibling
				.getPreviousSibling().getTextContent() : last.getTextContent() + '\t';
		parent.insertBefore(document.createTextNode(indent), last);
		return parent.insertBefore(child, last);
	}

	private static boolean isWhitespace(Node node)
	{
		return node != null && node.getNodeType() == Node.TEXT_NODE && node.getTextContent().trim().length() == 0;
	}

	private static String attribute(Element element, String name)
	{
		// getAttribute returns an empty string for a missing attribute, so hasAttribute tells
		// absent from empty.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static void setAttribute(Element element, String name, String value)
	{
		// Null values add no attribute, so modules without a platform, version or deploy type are
		// written without them.
		if (value != null)
		{
			element.setAttribute(name, value);
		}
	}

	private static void log(Exception e)
	{
		TitaniumCorePlugin plugin = TitaniumCorePlugin.getDefault();
		// No plugin instance is set outside a running platform or after stop; the error is then
		// dropped.
		if (plugin != null)
		{
			plugin.getLog().log(new Status(IStatus.ERROR, TitaniumCorePlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}
}
