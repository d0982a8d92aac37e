package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;

/**
 * A label that shows editable text; the editing itself is done by JITextboxInput.
 */
public class JoglGuiTextbox extends JoglGuiLabel {
	/**
	 * Adds no state or behaviour of its own; it takes the font format just as JoglGuiLabel does.
	 */
	public JoglGuiTextbox(FontFormat ff) {
		super(ff);
	}
}
