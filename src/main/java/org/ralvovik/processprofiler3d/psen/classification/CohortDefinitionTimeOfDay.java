/*
 * Defines a cohort by a start and end time of day, with a flag for each bound saying whether it is
 * included, and builds a matching classification cohort tree from itself and its child
 * definitions.
 */
package org.ralvovik.processprofiler3d.psen.classification;

public class CohortDefinitionTimeOfDay extends CohortDefinition {

	public int startTime = 0;
	public int endTime = 0;
	
	/**
	 * The four-argument constructor keeps these defaults: the start bound is excluded and the end
	 * bound is included.
	 */
	public boolean bInclStart = false;
	public boolean bInclEnd = true;

	public CohortDefinitionTimeOfDay(String n, String aName, int st, int et) {
		super(n,aName);
		this.startTime = st;
		this.endTime = et;
		
	}
	
	public CohortDefinitionTimeOfDay(String n, String aName, int st, int et,boolean bStartIn, boolean bEndIn) {
		super(n,aName);
		this.startTime = st;
		this.endTime = et;
		
		this.bInclStart = bStartIn;
		this.bInclEnd = bEndIn;
		
	}

	
	public String getClassifierType() {
		return ClassificationCohortTimeOfDay.classifierName;
	}

	public ClassificationCohort createClassificationCohort() {
		ClassificationCohort cc = new ClassificationCohortTimeOfDay(this);
		
		// Each child builds its whole subtree before it is attached, so the result has the same
		// shape as the definition tree.
		for (CohortDefinition cd : this.children) {
			ClassificationCohort ccChild = cd.createClassificationCohort();
			cc.addChild(ccChild);
		}
		
		return cc;
	}
}
