/*
 * Holds the font-wide metrics from a "common" line. The constructor walks the tokens after the
 * header, splits each at its first '=' and parses the integer value into the field for a known
 * key, ignoring any other key.
 */
package org.ralvovik.processprofiler3d.compviz.fileio;

import java.util.Vector;

public class BMFCommonInfo {
	public int lineHeight = 0;
	/**
	 * Filled from the "base" key, not from a key named baseH.
	 */
	public int baseH = 0;
	public int scaleW = 0;
	public int scaleH = 0;
	public int pages = 0;		
	public int packed = 0;
	
	public BMFCommonInfo(Vector<String> lst)
	{
		//skip "common" identifier in list
		for (int i = 1;i<lst.size(); i++)
		{
			String s = lst.get(i);
			String key = ReadKey(s);
			if (key.equals("lineHeight"))
			{
				lineHeight = ReadIntValue(s);
			}
			else if (key.equals("base"))
			{
				baseH = ReadIntValue(s);
			}
			else if (key.equals("scaleW"))
			{
				scaleW = ReadIntValue(s);
			}
			else if (key.equals("scaleH"))
			{
				scaleH = ReadIntValue(s);
			}
			else if (key.equals("pages"))
			{
				pages = ReadIntValue(s);
			}
			else if (key.equals("packed"))
			{
				packed = ReadIntValue(s);
			}
		}
	}
	
	
	/**
	 * Tokens with no '=', such as the header, give an empty key that matches no field.
	 */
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
}
