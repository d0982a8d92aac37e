package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import org.ralvovik.visualisation3d.JoglInteraction;

/**
 * Place of an animated change of the transition visualization; transition glyphs are rebuilt at
 * once, so it does nothing.
 */
public class JIPSENTransVisInterpolate extends JoglInteraction {
}
