/*
 * Holds one glyph record from a BMF font description, filled from the token list that BMFontFile
 * builds for a line starting with "char". Each "key=value" token after the header is split at its
 * first '=' and its integer value is stored in the matching field. Unknown keys are skipped, and a
 * repeated key keeps its last value.
 */
package org.ralvovik.processprofiler3d.compviz.fileio;

import java.util.Vector;

public class BMFCharInfo {
	/**
	 * Stays -1 when the line carries no id token.
	 */
	public int id = -1;
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;
	public int xoffset = 0;
	public int yoffset = 0;
	public int xadvance = 0;
	public int page = 0;
	public int chnl = 0;
	
	public BMFCharInfo(Vector<String> lst)
	{		
		//skip "char" identifier in list
		for (int i = 1;i<lst.size(); i++)
		{
			String s = lst.get(i);
			String key = ReadKey(s);
			if (key.equals("id"))
			{
				id = ReadIntValue(s);
			}
			else if (key.equals("x"))
			{
				x = ReadIntValue(s);
			}
			else if (key.equals("y"))
			{
				y = ReadIntValue(s);
			}
			else if (key.equals("width"))
			{
				width = ReadIntValue(s);
			}
			else if (key.equals("height"))
			{
				height = ReadIntValue(s);
			}
			else if (key.equals("xoffset"))
			{
				xoffset = ReadIntValue(s);
			}
			else if (key.equals("yoffset"))
			{
				yoffset = ReadIntValue(s);
			}
			else if (key.equals("xadvance"))
			{
				xadvance = ReadIntValue(s);
			}
			else if (key.equals("page"))
			{
				page = ReadIntValue(s);
			}
			else if (key.equals("chnl"))
			{
				chnl = ReadIntValue(s);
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
	
	/**
	 * Integer.parseInt throws NumberFormatException for non-numeric text, such as "x=" with
	 * nothing after it.
	 */
	public int ReadIntValue(String s)
	{
		String valueText = s.substring(s.indexOf('=') + 1);
		int val = Integer.parseInt(valueText);
		return val;
	}
}
