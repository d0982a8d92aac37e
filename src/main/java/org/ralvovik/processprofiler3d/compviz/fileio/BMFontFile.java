/*
 * Reads a BMF text font description from a classpath resource and answers lookups for glyph
 * metrics, texture coordinates and kerning. Load splits each line into tokens with parseLine,
 * passes the tokens to the record class named by the first token, and then derives per-character
 * rectangles, so the getters need Load to have run first. LoadFontTexture loads the glyph texture
 * separately into a static field that all instances share.
 */
package org.ralvovik.processprofiler3d.compviz.fileio;

import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.gldatastructures.JoglTexture;

//BMF file reader

public class BMFontFile {
	public BMFFontInfo info = null;
	public BMFCommonInfo common = null;
	public Vector<BMFCharInfo> chars = new Vector<BMFCharInfo>();
	public Vector<BMFKerningInfo> kernings = new Vector<BMFKerningInfo>();
	
	public HashMap<Integer, BMFCharInfo> charsById = new HashMap<Integer, BMFCharInfo>();
	/**
	 * Keyed by the two-character string formed from the first and second character codes; for
	 * example, first=65 and second=86 give "AV".
	 */
	public HashMap<String, BMFKerningInfo> kerningsById = new HashMap<String, BMFKerningInfo>();	
	public Vector<BMFPageInfo> pages = new Vector<BMFPageInfo>();
	
	public String dirPath = "";
	
	private float fontBaseScale = 1.0f;
	
	/**
	 * Glyph placement rectangles in font pixels (offset and size), and matching texture rectangles
	 * scaled to 0..1 of the texture page, both keyed by character.
	 */
	private HashMap<Character, Rectangle2D.Float> charRects = new HashMap<Character, Rectangle2D.Float>();
	private HashMap<Character, Rectangle2D.Float> charTexRects = new HashMap<Character, Rectangle2D.Float>();
	
	public static JoglTexture tex = null;
	
	public void Load(String filePath)
	{			
		Vector<Vector<String>> lines = new Vector<Vector<String>>();

		String line = null;
		
		InputStream istream = getClass().getResourceAsStream(filePath);
		DataInputStream dis = new DataInputStream(istream);
		BufferedReader br = new BufferedReader(new InputStreamReader(dis));
				
		try {
		    while (br.ready()) {
		        line = br.readLine();

		        if (line != null)
		        {
		        	Vector<String> lst = parseLine(line);
		        	lines.add(lst);
		        	if (lst.get(0).equals("char"))
		        	{
		        		BMFCharInfo bci = new BMFCharInfo(lst);
		        		chars.add(bci);
		        		// A repeated id replaces the earlier entry in the map, while chars keeps
		        		// both.
		        		charsById.put(bci.id, bci);
		        	}
		        	else if (lst.get(0).equals("common"))
		        	{
		        		common = new BMFCommonInfo(lst);
		        	}
		        	else if (lst.get(0).equals("page"))
		        	{
		        		pages.add(new BMFPageInfo(lst));
		        	}
		        	else if (lst.get(0).equals("info"))
		        	{
		        		info = new BMFFontInfo(lst);
		        	}
		        	else if (lst.get(0).equals("kerning"))
		        	{
		        		BMFKerningInfo bki = new BMFKerningInfo(lst);
		        		kernings.add(bki);
		        		kerningsById.put("" + (char)bki.first + (char)bki.second, bki);
		        	}
		        }
		    }
		    br.close();
		} catch (IOException ioe) { System.out.println("Error loading bmf font data!"); }		
		
		// Needs both an info line and a common line to have been read. A size of 32, for example,
		// gives a scale of 0.03125.
		fontBaseScale = 1f / info.size; //base character width is 1 unit
		
		float invWScale = 1f / common.scaleW;
		float invHScale = 1f / common.scaleH;
		
		for (BMFCharInfo ci : chars)
		{
			charRects.put((char)ci.id, new Rectangle2D.Float(ci.xoffset, ci.yoffset, ci.width, ci.height));
			// Pixel positions are divided by the page size; for example, x=128 on a page 256 wide
			// gives 0.5.
			charTexRects.put((char)ci.id, new Rectangle2D.Float(ci.x * invWScale, ci.y * invHScale, ci.width * invWScale, ci.height * invHScale));
		}
		
	}
	
	private void AddKerning(char c1, char c2, int amount)
	{
		// Builds tokens in the same form that parseLine produces, so BMFKerningInfo parses them
		// like a line from the file.
		Vector<String> lst = new Vector<String>();
		lst.add("kerning"); //header
		lst.add("first=" + (int)c1);
		lst.add("second=" + (int)c2);
		lst.add("amount=" + amount);
		
		BMFKerningInfo kerning = new BMFKerningInfo(lst);
		kernings.add(kerning);
		kerningsById.put("" + (char)kerning.first + (char)kerning.second, kerning);
	}
		
	/**
	 * Splits on whitespace outside double quotes. The quote characters are dropped, and the text
	 * between them, spaces included, joins the current token. For example, info face="Free Sans"
	 * size=32 gives info, face=Free Sans and size=32.
	 */
	private Vector<String> parseLine(String line)
	{
		Vector<String> lst = new Vector<String>();
		boolean bInsideString = false;
		String current = "";
		for (int i = 0; i < line.length(); i++)
		{
			if (line.charAt(i) == '"')
			{
				bInsideString = !bInsideString;
			}
			else if (bInsideString)
			{
				current += line.charAt(i);
			}
			else
			{
				if (Character.isWhitespace(line.charAt(i)))
				{
					if (current != "")
					{
						lst.add(current);
						current = "";
					}
				}
				else
				{
					current += line.charAt(i);
				}
			}
		}
		
		if (current != "")
		{
			lst.add(current);
			current = "";
		}
		
		return lst;
	}
		
	public float GetLineHeight()
	{
		return common.lineHeight;
	}
	
	public float GetBaseHeight()
	{
		return common.baseH;
	}
	
	public float GetCharWidth(char c) //TODO: get width from the character rectangle instead
	{
		int cId = (int)c;
		if (charsById.containsKey(cId))
		{
			return charsById.get(cId).width;
		}
		else return 0.0f;
	}
	
	public float GetCharAdvance(char c) //TODO: get width from the character rectangle instead
	{
		int cId = (int)c;
		if (charsById.containsKey(cId))
		{
			return charsById.get(cId).xadvance;
		}
		else return 0.0f;
	}
	
	/**
	 * Returns the stored rectangle itself, so a caller's changes alter it for later lookups;
	 * unknown characters get a new empty rectangle.
	 */
	public Rectangle2D.Float GetCharRect(char c)
	{
		if (charRects.containsKey(c))
		{
			return charRects.get(c);
		}
		return new Rectangle2D.Float();
	}
	
	public Rectangle2D.Float GetCharTexRect(char c)
	{
		if (charTexRects.containsKey(c))
		{
			return charTexRects.get(c);
		}
		return new Rectangle2D.Float();
	}
	
	/**
	 * Loads a fixed texture resource, not the files named in pages, and registers it under
	 * "FontTextureDF".
	 */
	public void LoadFontTexture(GraphicsPipeline pipe)
	{
		String texResLoc = "/org/ralvovik/processprofiler3d/compviz/jogl/resources/freesansDF.png";
		
		tex = JoglTexture.LoadTextureFromFile(pipe, texResLoc, false);
		JoglResourceManager.AddResource("FontTextureDF", tex);
	}	
	
	public float GetFontBaseScale()
	{		
		return fontBaseScale;
	}	
	
	/**
	 * Takes the two-character key described at kerningsById; pairs without an entry give 0.
	 */
	public float GetKerningFor(String s)
	{
		if (kerningsById.containsKey(s))
		{
			return kerningsById.get(s).amount;
		}
		return 0.0f;
	}
}
