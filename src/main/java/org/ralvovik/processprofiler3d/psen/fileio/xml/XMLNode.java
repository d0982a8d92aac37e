/*
 * Empty base type shared by the tag nodes and text nodes of a parsed tree.
 */
package org.ralvovik.processprofiler3d.psen.fileio.xml;

public class XMLNode
{

}
