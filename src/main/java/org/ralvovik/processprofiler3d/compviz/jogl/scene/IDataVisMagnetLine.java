package org.ralvovik.processprofiler3d.compviz.jogl.scene;

/**
 * A magnet line of the edge visualisation: one cohort's value for one transition pair.
 */
public interface IDataVisMagnetLine {
	String getLabel();
	/**
	 * Cohort whose value the line shows.
	 */
	String getCohortRef();
	String getParentRef();
}
