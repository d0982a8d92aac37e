package org.ralvovik.processprofiler3d.psen.classification;

import java.util.Vector;

/**
 * What makes up a cohort: a name, the trace attribute it looks at, and sub-cohorts that split it
 * further.
 */
public abstract class CohortDefinition {

	public String name;
	public String attrName;
	/**
	 * Sub-cohort definitions; removeCohort keeps this list in step with the cohort tree.
	 */
	public Vector<CohortDefinition> children = new Vector<CohortDefinition>();

	public CohortDefinition(String name, String attrName) {
		this.name = name;
		this.attrName = attrName;
	}

	/**
	 * Name of the matching cohort kind, such as that class's classifierName.
	 */
	public abstract String getClassifierType();

	public abstract ClassificationCohort createClassificationCohort();
}
