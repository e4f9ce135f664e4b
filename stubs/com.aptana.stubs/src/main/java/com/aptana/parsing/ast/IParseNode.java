// Stand-in for the base IDE's parse-tree node interface: the members the TSS AST uses.
package com.aptana.parsing.ast;

public interface IParseNode extends Iterable<IParseNode>
{
	String getLanguage();

	int getChildCount();

	IParseNode getChild(int index);

	IParseNode[] getChildren();

	IParseNode getParent();

	void addChild(IParseNode child);

	void setChildren(IParseNode[] children);

	short getNodeType();

	String getText();
}
