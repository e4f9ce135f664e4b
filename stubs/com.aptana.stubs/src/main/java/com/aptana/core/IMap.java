// Stand-in for the base IDE's item mapping: turns one item into another.
package com.aptana.core;

public interface IMap<S, D>
{
	D map(S item);
}
