/*
 * Adds no behavior; it only passes "None" and 0 to the base class.
 */
package org.ralvovik.processprofiler3d.compviz.methods;

public class TransitionDataVisualizationMethod_None extends TransitionDataVisualizationMethod {

	public TransitionDataVisualizationMethod_None() {
		super("None", 0);
	}

}
