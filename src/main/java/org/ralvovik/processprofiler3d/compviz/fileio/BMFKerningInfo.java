/*
 * Holds one kerning pair, either from a "kerning" line or from a token list built in the same
 * form; first and second are character codes, and amount is the horizontal adjustment between
 * them.
 */
package org.ralvovik.processprofiler3d.compviz.fileio;

import java.util.Vector;

public class BMFKerningInfo {
	public int first = 0;
	public int second = 0;
	/**
	 * Stays 0 when no amount token is given.
	 */
	public int amount = 0;
	
	public BMFKerningInfo(Vector<String> lst)
	{
		//skip "kerning" identifier in list
		for (int i = 1;i<lst.size(); i++)
		{
			String s = lst.get(i);
			String key = ReadKey(s);
			if (key.equals("first"))
			{
				first = ReadIntValue(s);
			}
			else if (key.equals("second"))
			{
				second = ReadIntValue(s);
			}
			else if (key.equals("amount"))
			{
				amount = ReadIntValue(s);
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
}
