/*
 * Empty class with no fields or methods.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene;

public class JSOVisualisationLayer {
}
