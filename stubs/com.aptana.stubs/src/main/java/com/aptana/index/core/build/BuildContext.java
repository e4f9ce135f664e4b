// Stand-in for the base IDE's build context: the file being indexed, its location and its parse
// tree (XML files, read with the JDK's parser into XML element nodes).
package com.aptana.index.core.build;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.aptana.parsing.ast.IParseNode;
import com.aptana.parsing.ast.IParseRootNode;
import com.aptana.parsing.ast.ParseRootNode;
import com.aptana.xml.core.parsing.ast.XMLElementNode;

public class BuildContext
{
	private final IFile file;

	public BuildContext(IFile file)
	{
		this.file = file;
	}

	public URI getURI()
	{
		return file.getLocationURI();
	}

	public IParseRootNode getAST() throws CoreException
	{
		// Each call reads and parses the file again, always as XML through the JDK's SAX parser,
		// whatever its content type; the base IDE's build context chooses the parser by the file's
		// content type.
		final ParseRootNode root = new ParseRootNode()
		{
			public String getLanguage()
			{
				return XMLElementNode.LANGUAGE;
			}
		};
		final Deque<IParseNode> open = new ArrayDeque<IParseNode>();
		open.push(root);
		try (InputStream in = file.getContents())
		{
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler()
			{
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
				{
					XMLElementNode element = new XMLElementNode(qName);
					for (int i = 0; i < attributes.getLength(); i++)
					{
						element.setAttribute(attributes.getQName(i), attributes.getValue(i));
					}
					open.peek().addChild(element);
					open.push(element);
				}

				@Override
				public void endElement(String uri, String localName, String qName)
				{
					open.pop();
				}
			});
		}
		catch (Exception e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.aptana.stubs", e.getMessage(), e)); //$NON-NLS-1$
		}
		return root;
	}
}
