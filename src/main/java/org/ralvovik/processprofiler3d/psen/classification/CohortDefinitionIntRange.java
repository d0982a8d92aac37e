/*
 * The definition of an integer range cohort: bounds, whether each bound is included, and the
 * cohort type it creates.
 */
package org.ralvovik.processprofiler3d.psen.classification;

public class CohortDefinitionIntRange extends CohortDefinition {

	/**
	 * The bounds are ints, while the value tested against them is a double.
	 */
	public int start;
	public int end;
	public boolean bInclStart;
	public boolean bInclEnd;

	public CohortDefinitionIntRange(String n, String aName, int start, int end, boolean bStartIn, boolean bEndIn) {
		super(n, aName);
		this.start = start;
		this.end = end;
		this.bInclStart = bStartIn;
		this.bInclEnd = bEndIn;
	}

	public String getClassifierType() {
		return ClassificationCohortIntRange.classifierName;
	}

	/**
	 * Builds a new cohort tree that mirrors this definition and its sub-definitions recursively,
	 * so each call returns fresh cohort objects.
	 */
	public ClassificationCohort createClassificationCohort() {
		ClassificationCohort cc = new ClassificationCohortIntRange(this);
		for (CohortDefinition cd : this.children) {
			cc.addChild(cd.createClassificationCohort());
		}
		return cc;
	}
}
