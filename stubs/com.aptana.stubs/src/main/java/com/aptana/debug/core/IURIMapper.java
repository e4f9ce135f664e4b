// Stand-in for the base IDE's debugger source mapper type: what a JS debug target takes to map app files.
package com.aptana.debug.core;

public interface IURIMapper
{
}
