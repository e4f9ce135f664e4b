package com.solroro.titanium.acs.core.server;

/**
 * A node.js child process of the Node.ACS tools.
 */
public class NodeProcess
{
}
