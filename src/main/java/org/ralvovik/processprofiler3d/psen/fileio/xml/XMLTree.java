package org.ralvovik.processprofiler3d.psen.fileio.xml;

import java.io.BufferedReader;

public class XMLTree
{
	public XMLTagNode root = null;
	
	/**
	 * Drops every whitespace character, so " a b\n" becomes "ab". Used to tell whether text is
	 * only whitespace.
	 */
	public static String removeWhitespace(String str)
	{
		String s = "";
		for(int i=0; i<str.length(); i++)
		{
			Character c = str.charAt(i);
			if (Character.isWhitespace(c)==false)
			{
				s += c;
			}
		}
		return s;
	}
	
	/**
	 * Alternates reading text and tags. The first opening tag becomes the root; a declaration before
	 * it is skipped. Text before it has no parent and is dropped. Stops at end of input or after a
	 * closing pnml tag.
	 */
	public static XMLTree ReadFrom(BufferedReader br)
	{
	  // TODO - add check if buffered reader is EOF. If so, return null.
		XMLTree tree = new XMLTree();
		boolean bNotFinished = true;
		XMLTagNode parent = null;
		while(bNotFinished)
		{
			//Find the first occurrence of '<' to delineate start of tag.
			//Everything before that is text.
			String s = XMLTag.ReadToNextTag(br);
			if (s == null)
			{
				return tree;
			}
			String sNWS = removeWhitespace(s);
			if (sNWS != "")
			{
				XMLTextNode tn = new XMLTextNode(s.trim());
				if (parent != null)
				{
					parent.children.add(tn);
				}
			}
			
			//Create the tag found after the text.
			XMLTag tag = XMLTag.ReadFrom(br);
			if (tag==null)
			{
				return tree;
			}
			//A declaration such as <?xml ...?> is no element.
			if (tag.getTagName().startsWith("?"))
			{
				continue;
			}
			
			if (tag.getIsClosingTag() == false) //Not closing this tag, must be opening one.
			{
				//Create the node that wraps this tag.
				XMLTagNode node = new XMLTagNode(tag);
				//The first node becomes the tree root.
				if (tree.root == null)
				{
					tree.root = node;
				}
				//Attach the node to the current parent.
				if (parent != null)
				{
					parent.children.add(node);
				}
				//Link the node back to its parent.
				node.parent = parent;
				if (tag.getIsClosedTag() == false) //Not a self-closed tag.
				{
					//Make this node the new parent node.
					parent = node;
				}
				else //Is a self-closed tag, use it also as its close tag.
				{
					node.closeTag = tag;
				}
			}
			else //Closing the current tag node we are at.
			{
				//Ensure that this closing tag is for the current parent.
				if (parent!=null && tag.isTagName(parent.getTagName()))
				{
					// A closing tag that does not match the current parent is ignored, so the
					// current parent does not change.
					parent.closeTag = tag;
					parent = parent.parent;
				}
			}
			//If we just closed the base pnml tag, break out of the loop.
			if (tag.isTagName("pnml") && tag.getIsClosingTag() == true)
			{
				bNotFinished = false;
			}
		}
		return tree;
	}
}
