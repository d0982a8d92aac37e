/*
 * Holds an axis-aligned screen rectangle as left, top, width and height, derives right and bottom
 * by adding the size, and tests whether a point lies inside it.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord4;

public class JoglScreenRect {
	private float left = 0;
	private float top = 0;
	private float width = 1;
	private float height = 1;
	
	public float getLeft(){return left;}
	public float getRight(){return left+width;}
	public float getTop(){return top;}
	public float getBottom(){return top+height;}
	public float getWidth(){return width;}
	public float getHeight(){return height;}
	
	public JoglVectord2 getCenter(){
		return new JoglVectord2(left+0.5*width,top+0.5*height);
	}
	
	public JoglVectord4 getRect(){return new JoglVectord4(left,top,width,height);}
	
	/**
	 * Negative sizes are only reported on standard output; the values are kept as given.
	 */
	public JoglScreenRect(float x, float y, float w, float h){
		left = x;
		top = y;
		width = w;
		height = h;
		
		if (width<0){
			System.out.println("GuiRect: W less than zero!");
		}
		
		if (height<0){
			System.out.println("GuiRect: H less than zero!");
		}
	}
	public JoglScreenRect(JoglVectord4 v){
		setRect(v);
	}
	
	public void setRect(JoglVectord4 v){
		left = (float)v.getX();
		top = (float)v.getY();
		width = (float)v.getZ();
		height = (float)v.getValue(3);
		
		if (width<0){
			System.out.println("GuiRect: W less than zero!");
		}
		
		if (height<0){
			System.out.println("GuiRect: H less than zero!");
		}
	}
	
	/**
	 * Adds each component of t as a delta, so (0.1, 0, -0.2, 0) moves the rect right by 0.1 and
	 * narrows it by 0.2.
	 */
	public void transform(JoglVectord4 t){
		left = (float)(left + t.getX());
		top = (float)(top + t.getY());
		width = (float)(width + t.getZ());
		height = (float)(height + t.getW());
	}
	
	public boolean IsInside(float x, float y){
		// Strict comparisons mean that points exactly on an edge count as outside.
		if ((x>left) && (x<(left+width))){
			// a negative height means the rect extends upwards from top
			if (height<0){
				if ((y<top) && (y>(top+height))){
					return true;
				}
			}else{
				if ((y>top) && (y<(top+height))){
					return true;
				}
			}
		}
		return false;
	}
}
