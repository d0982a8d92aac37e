/*
 * Holds one texture page entry from a "page" line: its integer id and the texture file name, both
 * read from "key=value" tokens after the header.
 */
package org.ralvovik.processprofiler3d.compviz.fileio;

import java.util.Vector;

public class BMFPageInfo {
	public int id = 0;
	/**
	 * The line parser removes the quotes around the file name, so this holds the bare name, spaces
	 * included.
	 */
	public String texFile = "";
	
	public BMFPageInfo(Vector<String> lst)
	{
		//skip "page" identifier in list
		for (int i = 1;i<lst.size(); i++)
		{
			String s = lst.get(i);
			String key = ReadKey(s);
			if (key.equals("id"))
			{
				id = ReadIntValue(s);
			}
			else if (key.equals("file"))
			{
				texFile = ReadStringValue(s);
			}						
		}
	}

	public String ReadKey(String s)
	{
		if (s.contains("="))
		{
			String key = s.substring(0, s.indexOf('='));
			return key;
		}
		
		return "";
	}
	
	public int ReadIntValue(String s)
	{
		String valueText = s.substring(s.indexOf('=') + 1);
		int val = Integer.parseInt(valueText);
		return val;
	}
	
	public String ReadStringValue(String s)
	{
		String valueText = s.substring(s.indexOf('=') + 1);
		return valueText;
	}
}
