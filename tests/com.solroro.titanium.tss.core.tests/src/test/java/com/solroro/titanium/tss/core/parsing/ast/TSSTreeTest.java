/*
 * Builds a small TSS tree by hand and checks how it prints, what type its nodes have and the order
 * in which a TSSTreeWalker visits them. The tree is an object keyed by a quoted selector, with one
 * entry whose value is an array holding a number, a Ti constant, a comment and true. A second test
 * reads default-scope preferences to check that the syntax validator is enabled for every build
 * type.
 */
package com.solroro.titanium.tss.core.parsing.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.junit.jupiter.api.Test;

import com.aptana.core.build.IBuildParticipant;
import com.aptana.core.build.PreferenceUtil;

/**
 * A TSS tree prints as written and its walker visits every node but comments; the syntax validator is on by
 * default.
 */
class TSSTreeTest
{
	@Test
	void treePrintsAndWalksInSourceOrder()
	{
		TSSArrayNode array = new TSSArrayNode();
		array.addChild(new TSSNumberNode("10")); //$NON-NLS-1$
		array.addChild(new TSSTiConstantNode("Ti.UI.FILL")); //$NON-NLS-1$
		// The comment node is built from a type and two offsets, so its printed form is taken from
		// the node itself in the expected string.
		array.addChild(new TSSCommentNode(TSSNodeType.SINGLE_LINE_COMMENT, 4, 9));
		array.addChild(new TSSTrueNode());
		TSSEntryNode entry = new TSSEntryNode(null);
		entry.addChild(new TSSStringNode("width")); //$NON-NLS-1$
		entry.addChild(array);
		TSSObjectNode object = new TSSObjectNode(new TSSStringNode("\"#win\"")); //$NON-NLS-1$
		object.addChild(entry);
		TSSParseRootNode root = new TSSParseRootNode(object);

		// The object prints its selector text, then its entries in braces, and the array prints
		// its children comma-separated in insertion order.
		assertEquals("\"#win\" {width: [10, Ti.UI.FILL, " + array.getChild(2) + ", true]}", object.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("\"#win\"", object.getText()); //$NON-NLS-1$
		assertEquals(TSSNodeType.TI_CONSTANT, ((TSSNode) array.getChild(1)).getType());

		final List<String> visited = new ArrayList<String>();
		root.accept(new TSSTreeWalker()
		{
			@Override
			public void visit(TSSObjectNode node)
			{
				visited.add("object"); //$NON-NLS-1$
				// Calling super.visit descends into the children; without it the walk would stop
				// at the object and visited would hold only object.
				super.visit(node);
			}

			@Override
			public void visit(TSSNumberNode node)
			{
				visited.add("number"); //$NON-NLS-1$
			}

			@Override
			public void visit(TSSTiConstantNode node)
			{
				visited.add("constant"); //$NON-NLS-1$
			}

			@Override
			public void visit(TSSTrueNode node)
			{
				visited.add("true"); //$NON-NLS-1$
			}
		});
		// No entry for the comment, which the walker skips, and the rest follow source order.
		assertEquals(List.of("object", "number", "constant", "true"), visited); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	void syntaxValidatorIsOnByDefaultForBuildsAndReconciles()
	{
		for (IBuildParticipant.BuildType type : IBuildParticipant.BuildType.values())
		{
			// The default of false means a missing key fails the check for that build type.
			assertTrue(DefaultScope.INSTANCE.getNode("com.solroro.titanium.tss.core").getBoolean( //$NON-NLS-1$
					PreferenceUtil.getEnablementPreferenceKey("com.solroro.titanium.tss.core.syntaxValidator", type), //$NON-NLS-1$
					false));
		}
	}
}
