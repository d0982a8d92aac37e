/*
 * Builds one combined quad mesh for all the lines of a list box's text, using the default font
 * resource and a cache of scaled glyph widths and UVs. constructMesh sizes flat vertex and UV
 * arrays from the total character count. For each line, stepping down by 0.05, it appends one quad
 * per non-space character and records a label rectangle and the running vertex count. The
 * resulting labels, offsets and mesh are public fields read by callers.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import com.jogamp.opengl.GL2;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglTexturedMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;
import org.ralvovik.visualisation3d.FontData;
import org.ralvovik.visualisation3d.JoglResourceManager;

public class ListBoxTextMeshConstructor {

	public ListBoxTextMeshConstructor(){
		font = (FontData)JoglResourceManager.GetResource("DefaultFont");
	}
	
	public void constructMesh(Vector<String> dataLines, float aspect, float rW){
		
		float labelXOff = xoff + 0.01f;
		float labelW = rW-0.02f;
		
		FontFormat format = new FontFormat();
		// Glyph width is divided by aspect so characters keep their shape; aspect 2 gives a width
		// of 0.025.
		format.width = 0.05f/aspect;
		format.height = 0.05f;
		format.align = FontFormat.ALIGN_LEFT;
		
		format.setColor(1f, 1f, 1f);
		
		textFormat = format;
		
		this.fontCache = new FormattedFontCache(font,format);
		
		offsets.clear();
		labels.clear();
		offsets.ensureCapacity(dataLines.size()+1);
		// offsets starts at 0 and gains the running vertex count after each line, so line i spans
		// vertices offsets[i] to offsets[i+1]; lines "ab" and "c" give 0, 8, 12.
		offsets.add(0);
		charsNum = 0;
		for(String str: dataLines)
		{
			charsNum += JoglGuiTextRenderer.getCharNum(str);
		}
		// Four vertices per counted character, with three coordinates each for positions and two
		// each for UVs.
		verts = new double[charsNum*4*3];
		vertPointer = 0;
		uvCoords = new double[charsNum*4*2];
		uvPointer = 0;
		
		labels.ensureCapacity(dataLines.size());
		// With no characters, labels and offsets get no per-line entries and there is no mesh.
		if(charsNum<=0)
		{
			jtm = null;
			return;
		}
		
		Date startTime = new Date();
		
		float offy = -0.05f;
		for(String ls:dataLines)
		{
			GenerateLineGeometry(ls, offy);
			GenerateTextureCoords(ls);
			// The label rect for each line sits at the same vertical step as its glyphs, 0.05
			// high.
			JoglScreenRect rect = new JoglScreenRect(labelXOff,yoff+offy,labelW,0.05f);
			labels.add(rect);
			offsets.add(vertPointer/3);
			offy -= 0.05f;
		}
		
		// An existing mesh is reused and only given the new arrays.
		if(jtm==null)
		{
			jtm = new JoglTexturedMesh(GL2.GL_QUADS,verts.length/3);
		}
		jtm.setVerts(verts);
		jtm.setTexCoords(uvCoords);
		
		Date endTime = new Date();
		
		TimeSpan ts = new TimeSpan(startTime, endTime);
		
		System.out.println("List label meshes generated ("+ts.ToString(TimeUnit.MILLISECONDS)+"ms).");
		
	}
	
	private FontFormat textFormat;
	private FontData font;
	private FormattedFontCache fontCache;
	
	public Vector<JoglScreenRect> labels = new Vector<JoglScreenRect>();
	public Vector<Integer> offsets = new Vector<Integer>();
	
	
	public JoglTexturedMesh jtm = null;
	
	
	private static float xoff = 0;
	private static float yoff = 0;
	
	private int charsNum = 0;
	
	private double[] verts;
	private int vertPointer = 0;
	
	private double[] uvCoords;
	private int uvPointer = 0;
	
	private double MeasureLineLength(String line){
		double lineWidth = 0;
		for (int i=0;i<line.length();i++){
			char c = line.charAt(i);
			// The width table is indexed from the space character.
			double cwidth = fontCache.cwidth[(int)c-(int)' '];
			lineWidth += (cwidth+fontCache.tweenCharsScaled);
		}
		// Removes the spacing that was added after the last character.
		lineWidth -= fontCache.tweenCharsScaled;
		return lineWidth;
	}
	
	/**
	 * The yoff parameter and the local xoff hide the static fields of the same names.
	 */
	private void GenerateLineGeometry(String lstr, double yoff){
		
		double halfheight = textFormat.height*0.5;
	
		double xoff = 0;
		double lineWidth = MeasureLineLength(lstr);
		
		// 0 = centered, 1 = left, 2 = right
		if (textFormat.align==FontFormat.ALIGN_CENTER){
			xoff = lineWidth*-0.5;
		}
		else if (textFormat.align==FontFormat.ALIGN_LEFT){
			xoff = 0;
		}
		else if (textFormat.align==FontFormat.ALIGN_RIGHT){
			xoff = lineWidth*-1.0;
		}
		
			
		for (int i=0;i<lstr.length();i++){
			double cwidth = fontCache.cwidth[((int)(lstr.charAt(i)))-(int)' '];
			// Spaces advance the pen but emit no quad, which keeps this array in step with
			// GenerateTextureCoords.
			if (lstr.charAt(i)!=' '){
				double vleft = xoff;
				double vright = (xoff + cwidth);
				// The quad is centered vertically on yoff; with yoff -0.05 and height 0.05, top is
				// -0.025 and bottom is -0.075.
				double vtop = halfheight +yoff;
				double vbottom = (-halfheight)+yoff;
				
				verts[vertPointer]=vleft;
				verts[vertPointer+1]=vtop;
				verts[vertPointer+2]=0;
				verts[vertPointer+3]=vright;
				verts[vertPointer+4]=vtop;
				verts[vertPointer+5]=0;
				verts[vertPointer+6]=vright;
				verts[vertPointer+7]=vbottom;
				verts[vertPointer+8]=0;
				verts[vertPointer+9]=vleft;
				verts[vertPointer+10]=vbottom;
				verts[vertPointer+11]=0;
				vertPointer += 12;
			}
			xoff += (cwidth + fontCache.tweenCharsScaled);
		}
	}
	

	
	public void GenerateTextureCoords(String text){
		
			
		for (int i=0;i<text.length();i++){
			char c = text.charAt(i);
			
			if (c!=' '){
				
				// The UV cache starts at the character after space and holds 8 values per glyph
				// (four corners times u and v); '#' maps to index 2 and entry 16.
				int charIndex = ((int)c)-33;
				int cacheId = charIndex*8;
				for (int j=0;j<8;j++){
					uvCoords[uvPointer] = fontCache.uvCache[cacheId];
					uvPointer++;
					cacheId++;
				}
			}
		}
	}

}
