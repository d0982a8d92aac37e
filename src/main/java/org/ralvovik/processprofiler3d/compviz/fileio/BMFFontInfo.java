/*
 * Holds the font name, point size and style flags from an "info" line, parsed token by token like
 * the other BMF records; face is kept as text, while the rest are parsed as integers.
 */
package org.ralvovik.processprofiler3d.compviz.fileio;

import java.util.Vector;

public class BMFFontInfo {
	public String face = "";
	/**
	 * BMFontFile divides 1 by this value to scale glyphs to a base width of 1 unit.
	 */
	public int size = 0;
	public int bold = 0;
	public int italic = 0;
	
	public BMFFontInfo(Vector<String> lst)
	{
		//skip "info" identifier in list
		for (int i = 1;i<lst.size(); i++)
		{
			String s = lst.get(i);
			String key = ReadKey(s);
			if (key.equals("face"))
			{
				face = ReadStringValue(s);
			}
			else if (key.equals("size"))
			{
				size = ReadIntValue(s);
			}
			else if (key.equals("bold"))
			{
				bold = ReadIntValue(s);
			}
			else if (key.equals("italic"))
			{
				italic = ReadIntValue(s);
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
