package org.ralvovik.processprofiler3d.compviz;

/**
 * A cohort as the performance view lists it: name, id, number of cases and whether it is shown.
 */
public class PP3DCohort {
	public String cohortName;
	public int cohortID;
	/**
	 * Stays 0 in views that do not count cases.
	 */
	public int caseNum;
	/**
	 * Every cohort starts out shown.
	 */
	public boolean bVisible = true;
}
