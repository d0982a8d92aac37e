/*
 * Leaf node holding the trimmed text found between tags in a parsed tree.
 */
package org.ralvovik.processprofiler3d.psen.fileio.xml;

public class XMLTextNode extends XMLNode
{

	public String text = "";
	
	public XMLTextNode( String text )
	{
		this.text = text;
	}
}
