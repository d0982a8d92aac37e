/*
 * Element node of the parsed tree. It wraps the opening tag and forwards name and attribute
 * queries to it, while XMLTree.ReadFrom fills in the parent link, the child list and the closing
 * tag as it reads.
 */
package org.ralvovik.processprofiler3d.psen.fileio.xml;

import java.util.Vector;

public class XMLTagNode extends XMLNode
{
	public XMLTagNode parent = null;
	public XMLTag openTag = null;
	public XMLTag closeTag = null;
	public Vector<XMLNode> children = new Vector<XMLNode>();
	
	public XMLTagNode(XMLTag tag)
	{
		this.openTag = tag;
	}
	
	public boolean isTagName( String tn )
	{
		return getTagName().equals(tn);
	}
	
	public String getTagName()
	{
		if (openTag!=null)
		{
			return openTag.getTagName();
		}
		else
		{
			return "";
		}
	}
	
	public boolean hasAttribute( String attrName )
	{
		if (openTag != null)
		{
			return openTag.hasAttribute(attrName);
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * With no open tag this returns an empty string, but a missing attribute on an existing tag
	 * returns null.
	 */
	public String getAttribute( String attrName )
	{
		if (openTag != null)
		{
			return openTag.getAttribute(attrName);
		}
		else
		{
			return "";
		}
	}
	
	public boolean isAttributeValue( String attrName, String attrValue )
	{
		if (openTag != null && openTag.hasAttribute(attrName))
		{
			return openTag.getAttribute(attrName).equals(attrValue);
		}
		else
		{
			return false;
		}
	}
}
