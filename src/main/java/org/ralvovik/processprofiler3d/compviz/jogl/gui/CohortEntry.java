/*
 * Pairs a display label with a classification cohort; both are fixed by the constructor and only
 * read back through the getters.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohort;

public class CohortEntry 
{
	private String label;
	private ClassificationCohort cc;
	
	public CohortEntry(String label, ClassificationCohort cc)
	{
		this.label = label;
		this.cc = cc;
	}
	
	public String getLabel() { return label; }
	public ClassificationCohort getCohort() { return cc; }
}
