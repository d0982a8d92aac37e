/*
 * Shared static colors: JoglSelection applies highlightColor when an object is added and
 * defaultColor when it is removed.
 */
package org.ralvovik.processprofiler3d.compviz.jogl;

import org.ralvovik.visualisation3d.maths.JoglColor4;
import org.ralvovik.visualisation3d.maths.JoglVectord4;

public class JoglModelStyle {
	public static JoglVectord4 defaultColor = JoglColor4.BLACK;
	public static JoglVectord4 defaultColor2 = JoglColor4.WHITE;
	
	public static JoglVectord4 highlightColor = JoglColor4.RED;
	
	public static JoglVectord4 gridColor = JoglColor4.RED;
}
