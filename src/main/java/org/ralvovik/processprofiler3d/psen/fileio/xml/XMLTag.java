/*
 * Reads one XML tag at a time from a character reader and records its name, whether it closes or
 * self-closes, and its attributes. ReadToNextTag returns the text before the next '<' and leaves
 * the reader on that '<'. ReadFrom then consumes the tag through its '>' and passes the
 * whitespace-separated tokens to createTag, which classifies the tag and fills the attribute map.
 */
package org.ralvovik.processprofiler3d.psen.fileio.xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class XMLTag
{
	private String tagName = "";
	private boolean bClosingTag = false;
	private boolean bClosedTag = false;
	
	private HashMap<String, String> attrs = new HashMap<String, String>();
	
	public XMLTag( String tName, boolean bClosing, boolean bClosed )
	{
		this.tagName = tName;
		this.bClosingTag = bClosing;
		this.bClosedTag = bClosed;
	}
	
	public boolean getIsClosingTag()
	{
		return this.bClosingTag;
	}
	
	public boolean getIsClosedTag()
	{
		return this.bClosedTag;
	}
	
	public boolean isTagName( String tn )
	{
		return getTagName().equals(tn);
	}
	
	public String getTagName()
	{
		return this.tagName;
	}
	
	public boolean hasAttribute( String attrName )
	{
		return this.attrs.containsKey(attrName);
	}
	
	public String getAttribute( String attrName )
	{
		return this.attrs.get(attrName);
	}
	
	public void setAttribute(String attrName, String value)
	{
		this.attrs.put(attrName, value);
	}
	
	/**
	 * Skips to a '<', then gathers tokens until an unquoted '>'. Whitespace splits tokens only
	 * outside quotes, so a quoted value with spaces stays one token, quotes included. End of input
	 * before the '>' yields null.
	 */
	public static XMLTag ReadFrom( BufferedReader br )
	{
		boolean bInsideTag = false;
		boolean bInsideString = false;
		String aBuffer = "";
		Vector<String> strs = new Vector<String>();
		try
		{
			int ic = br.read();
			while(ic>-1)
			{
				char c = (char)ic;
				if (!bInsideTag)
				{
					if (Character.isWhitespace(c) == false)
					{
						if (c=='<')
						{
							bInsideTag=true;
						}
					}
				}
				else // Inside a tag...
				{
					if (!bInsideString)
					{
						if (Character.isWhitespace(c))
						{
							if (aBuffer != "")
							{
								strs.add(aBuffer);
							}
							aBuffer = "";
						}
						else
						{
							if (c=='"' || c=='\'')
							{
								aBuffer += c;
								bInsideString = true;
							}
							else
							{
								if (c=='>')
								{
									if (aBuffer != "")
									{
										strs.add(aBuffer);
									}
									aBuffer = "";
									bInsideTag = false;
									return createTag(strs);
								}
								else
								{
									aBuffer += c;
								}
							}
						}
					}
					else
					{
						if (c=='"' || c=='\'')
						{
							bInsideString = false;
						}
						aBuffer += c;
					}
				}
				ic = br.read();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	/**
	 * Reaching end of input returns null, not the text read so far.
	 */
	public static String ReadToNextTag(BufferedReader br)
	{
		boolean bInsideTag = false;
		String aBuffer = "";
		try
		{
			// Marks before each read so the reader can be put back onto the '<' of the next tag.
			br.mark(1);
			int ic = br.read();
			while(ic > -1)
			{
				char c = (char)ic;
				if (!bInsideTag)
				{
					if (c=='<')
					{
						br.reset();
						return aBuffer;
					}
					else
					{
						aBuffer += c;
					}
				}
				// Marking again before each read lets reset step back over exactly the one '<'
				// character.
				br.mark(1);
				ic = br.read();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	/**
	 * For <place id='p1'/> the tokens are place and id='p1'/. The last token ends with '/', so the
	 * slash is cut, the tag is self-closed, and id maps to p1. If the first token starts with '/'
	 * instead, the tag is a closing tag.
	 */
	private static XMLTag createTag( Vector<String> strs )
	{
	  XMLTag tag = null;
	  int lastIndex = strs.size()-1;
	  if( strs.get(0).startsWith("/"))
	  { 
	    tag = new XMLTag(strs.get(0).substring(1), true, false);
	  } 
	  else
	  {
	    if( strs.get(lastIndex).endsWith("/"))
	    {
	      String lastText = strs.get(lastIndex).substring(0, strs.get(lastIndex).length()-1);
	      if (lastText=="")
	      {
	        strs.remove(lastIndex);
	      }
	      else
	      {
	        strs.set(lastIndex, lastText);
	      }
	      tag = new XMLTag(strs.get(0), false, true);
	    }
	    else
	    {
	      tag = new XMLTag(strs.get(0), false, false);
	    }
	  }
	  if(tag != null)
	  {
	    // Token 0 is the name. Each later token is split at its first '=', and tokens with no '='
	    // are ignored.
	    for(int i=1; i<strs.size(); i++)
	    {
	      String s = strs.get(i);
	      for(int j=0; j<s.length(); j++)
	      {
	        if(s.charAt(j)=='=')
	        {
	          String aName = s.substring(0,j);
	          String aValue = s.substring(j+1);
	          // Quotes are removed only when the same kind sits at both ends.
	          if(aValue.startsWith("\"") && aValue.endsWith("\""))
	          {
	            aValue = aValue.substring(1,aValue.length()-1);
	          }
	          if(aValue.startsWith("'") && aValue.endsWith("'"))
	          {
	            aValue = aValue.substring(1,aValue.length()-1);
	          }
	          tag.setAttribute( aName, aValue );
	          break;
	        }
	      }
	    }
	  }
	  return tag;
	}
}
