package com.solroro.titanium.alloy.internal.core;

import com.solroro.titanium.alloy.core.AlloyUtil;
import com.aptana.core.IFilter;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.index.core.AbstractFileIndexingParticipant;
import com.aptana.index.core.Index;
import com.aptana.index.core.build.BuildContext;
import com.aptana.js.core.model.PropertyElement;
import com.aptana.js.core.model.TypeElement;
import com.aptana.js.internal.core.index.JSIndexReader;
import com.aptana.js.internal.core.index.JSIndexWriter;
import com.aptana.parsing.ast.IParseNode;
import com.aptana.parsing.ast.IParseRootNode;
import com.aptana.parsing.util.ParseUtil;
import com.aptana.xml.core.parsing.ast.XMLElementNode;

import java.net.URI;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Participant to index Alloy View definitions. This does not walk the TSS/CSS ourselves. Instead we just index the ids
 * and classes in- use in the view.
 * 
 */
public class ViewIndexingParticipant extends AbstractFileIndexingParticipant
{

	/**
	 * Walks every node of a view and indexes ids and classes; one visitor per file, because
	 * recordedImplicitId must start false for each view.
	 */
	private final class ASTVisitor implements IFilter<IParseNode>
	{
		private final Index index;
		private final URI location;
		private boolean recordedImplicitId;

		private ASTVisitor(Index index, URI location)
		{
			this.index = index;
			this.location = location;
		}

		@Override
		public boolean include(IParseNode item)
		{
			if (item instanceof XMLElementNode)
			{
				XMLElementNode elem = (XMLElementNode) item;
				String clazz = elem.getAttribute("class");
				String id = elem.getAttribute("id");
				// If there's no id element, and this is the "root" tag, it doesn't need to define an id since defaults
				// to filename.
				if (StringUtil.isEmpty(id) && !recordedImplicitId && !"Alloy".equals(elem.getName()))
				{
					IParseNode parent = elem.getParent();
					if (parent != null && parent instanceof XMLElementNode
							&& "Alloy".equals(((XMLElementNode) parent).getName()))
					{
						// The root tag takes the file name as its id, e.g. a path ending in
						// "views/index.xml" gives "index". Only the first id-less child of "Alloy"
						// gets it.
						id = Path.fromPortableString(location.getPath()).removeFileExtension().lastSegment();
						recordedImplicitId = true;
					}
				}
				if (!StringUtil.isEmpty(clazz) || !StringUtil.isEmpty(id))
				{
					String namespace = elem.getAttribute("ns");
					String type = AlloyUtil.getFullyQualifiedTypeName(elem.getName(), namespace);
					if (!StringUtil.isEmpty(clazz))
					{
						// The NUL separator keeps name and type apart in one key, as
						// "clazz\0type".
						String key = StringUtil.join("\0", new String[] { clazz, type });
						index.addEntry("alloy.class", key, location); // $NON-NLS-1$
					}
					if (!StringUtil.isEmpty(id))
					{
						String key = StringUtil.join("\0", new String[] { id, type });
						index.addEntry("alloy.id", key, location); // $NON-NLS-1$

						// Also record the element's type as the type of the $.{id} property.
						PropertyElement property = new PropertyElement();
						property.setName(id);
						property.setOwningType("$");
						property.addType(type);
						// Relies on writer set in index(); outside an index() call it is null.
						writer.writeProperty(index, property, location);
					}
				}
			}
			// Always true so treeApply keeps descending into every child element.
			return true;
		}
	}

	/**
	 * Lives only for one index() call and is cleared in the finally block.
	 */
	private JSIndexWriter writer;

	@Override
	public void index(BuildContext context, Index index, IProgressMonitor monitor) throws CoreException
	{
		if (context == null || index == null)
		{
			return;
		}
		SubMonitor sub = SubMonitor.convert(monitor, 100);
		try
		{
			URI location = context.getURI();
			// Only care about views
			if (!AlloyUtil.isView(location))
			{
				return;
			}

			sub.subTask(getIndexingMessage(index, location));
			writer = new JSIndexWriter();
			// Must follow creating the writer, which ensureDollarTypeExists uses.
			ensureDollarTypeExists(index, location);
			// Any failure while walking is swallowed; entries already written stay in the index.
			try
			{
				IParseRootNode root = context.getAST();
				ParseUtil.treeApply(root, new ASTVisitor(index, location));

			}
			catch (Throwable e)
			{
				// ignore failures while parsing or walking the view
			}
		}
		finally
		{
			writer = null;
			sub.done();
		}
	}

	protected void ensureDollarTypeExists(Index index, URI location)
	{
		// If we don't yet know about global "$" object, then create it and add a default global "$" property of type
		// "$" on Global object
		JSIndexReader reader = new JSIndexReader();
		List<String> types = reader.getTypeNames(index, "$", 8);
		// Writes the "$" type and a global "$" property only when none is indexed yet, so repeated
		// views add it once.
		if (CollectionsUtil.isEmpty(types))
		{
			TypeElement typeElement = new TypeElement();
			typeElement.setName("$");
			writer.writeType(index, typeElement, location);
			PropertyElement dollarProp = new PropertyElement();
			dollarProp.setName("$");
			dollarProp.setOwningType("Global");
			dollarProp.addType("$");
			writer.writeProperty(index, dollarProp, location);
		}
	}
}
