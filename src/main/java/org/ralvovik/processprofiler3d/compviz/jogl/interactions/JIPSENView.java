package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

/**
 * Key of the view preferences node (the views' GUI text size is stored there).
 */
public class JIPSENView {
}
