/*
 * Passes fixed classpath locations of the FreeSans font data file and its texture to the FontData
 * base constructor.
 */
package org.ralvovik.processprofiler3d.compviz.fileio;

import org.ralvovik.visualisation3d.FontData;

public class DefaultFontData extends FontData {
	private static String dataFileLoc = "/org/ralvovik/processprofiler3d/compviz/jogl/resources/FreeSans.fdt";
	private static String texFileLoc = "/org/ralvovik/processprofiler3d/compviz/jogl/resources/FreeSans.tga";
	public DefaultFontData()
	{
		super(dataFileLoc, texFileLoc);
	}
}
