package org.ralvovik.processprofiler3d.compviz.jogl.materials;

/**
 * Text material of the 3D text renderer; the same as the GUI text material (alpha-blended font
 * atlas in the colour given to DrawColor).
 */
public class MaterialTextRenderer extends MaterialGuiTextRenderer {
}
