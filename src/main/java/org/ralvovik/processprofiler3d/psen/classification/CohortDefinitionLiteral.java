/*
 * Defines a cohort by a set of literal string values and turns that definition, together with its
 * child definitions, into a tree of classification cohorts.
 */
package org.ralvovik.processprofiler3d.psen.classification;

import java.util.HashSet;

public class CohortDefinitionLiteral  extends CohortDefinition {

	public HashSet<String> values ;
	
	public CohortDefinitionLiteral(String n, String aName, HashSet<String> vals) {
		super(n,aName);
		
		this.values = vals;
	}

	public String getClassifierType()
	{
		return ClassificationCohortLiteral.classifierName;
	}

	public ClassificationCohort createClassificationCohort() {
		ClassificationCohort cc = new ClassificationCohortLiteral(this);
		
		// Recursive and depth-first: each child definition builds its own subtree, which is then
		// attached under this cohort.
		for (CohortDefinition cd : this.children) {
			ClassificationCohort ccChild = cd.createClassificationCohort();
			cc.addChild(ccChild);
		}
		
		return cc;
	}

}
