/*
 * Declares an empty class with no fields or methods.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

public class TrajectoryCache
{
}
