// Stand-in for the 3D engine's collision library: thrown when a bounding box has no points.
package org.ralvovik.visualisation3d.collision;

public class CannotCreateBoundingBoxException extends Exception {
	public CannotCreateBoundingBoxException(String msg) { super(msg); }
}
