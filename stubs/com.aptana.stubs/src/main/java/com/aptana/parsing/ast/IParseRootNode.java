// Stand-in for the base IDE's parse-tree root interface.
package com.aptana.parsing.ast;

public interface IParseRootNode extends IParseNode
{
}
