/*
 * Precomputes glyph metrics for a font texture laid out as a 16 by 16 grid: the constructor scales
 * the inter-character gap, then fills per-character widths and texture quads, both indexed from
 * character code 32.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.visualisation3d.FontData;

public class FormattedFontCache {

	/**
	 * Entry i is the width of character (char)(i + 32) at the format's width.
	 */
	public double cwidth[];
	public double uvCache[];
	public double tweenCharsScaled = 0.0f;
	
	public FormattedFontCache(FontData font, FontFormat textFormat)
	{
		tweenCharsScaled =textFormat.tweenChars * textFormat.width;
		GenerateTest(font, textFormat);
		GenerateTextureCoords(font);
	}
	
	public void GenerateTest(FontData font, FontFormat textFormat)
	{
		cwidth = new double[256];
		for (int i=0; i<256; ++i)
		{
		 char c = (char) (i + 32);
		 double w = font.GetCharWidth(c, textFormat.width);
		 cwidth[i] = w; 
		}
	}
	
	public void GenerateTextureCoords(FontData font)
	{   	 
		//number of characters
    	 final int charnum = 256;
    	 
    	 //generate cache of text coordinates
    	  uvCache = new double[charnum*8];
		  
		  double xmin = 0;
			double xmax = 1.0f;
			double ymin = 0.0f;
			double ymax = 1.0f;
			
			//characters per row and column of the font texture
			final int chars = 16;
			final double invx = 1.0f / (double) chars;
			
			//chars over font size
			int uvPointer = 0;
			for (int i=0; i<charnum; ++i)
			{
				  char c = (char) (i + 32);
				  // Space gets no quad and uvPointer does not advance, so character c starts at
				  // index (c - 33) * 8 and the final eight slots stay zero.
				  if (c == ' ') continue;
				  
				  // Example: 'A' (65) gives ic 33, column 1, row 2, so u runs 0.0625 to 0.125 and
				  // v runs 0.875 down to 0.8125, because rows count down from v = 1, before the
				  // glyph's left and right trims are applied.
				  int ic = c - 32;
				  int x = ic % chars;
				  int y = (ic - x) / chars;
				  float left = (float)font.GetCharLeft(c);
				  float right = (float)font.GetCharRight(c);
				  
				  xmin = ((x) * invx);
				  xmax = xmin + invx;
				  
				  ymin = 1.0f - (y * invx);
				  ymax = 1.0f - ((y * invx) + invx);
				  
				  double uvLeft, uvTop, uvRight, uvBottom;
				  uvLeft = xmin + left;
				  uvRight = xmax - right;
				  uvTop = ymin;
				  uvBottom = ymax;
				  
				  uvCache[uvPointer] = uvLeft;
				  uvCache[uvPointer+1] = uvTop;
				  uvCache[uvPointer+2] = uvRight;
				  uvCache[uvPointer+3] = uvTop;
				  uvCache[uvPointer+4] = uvRight;
				  uvCache[uvPointer+5] = uvBottom;
				  uvCache[uvPointer+6] = uvLeft;
				  uvCache[uvPointer+7] = uvBottom;
				  
				  uvPointer+=8;
			}
	}
	
}
