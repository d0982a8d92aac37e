package org.ralvovik.processprofiler3d.compviz;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohort;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;

/**
 * A statistics net on data quality per transition pair, queried like the summary tables of
 * PerformanceStatisticsDB.
 */
public interface DataQualityDBInterface extends IPerformanceStatisticsEnrichedNet {
	/**
	 * Implementations can be passed wherever an IPerformanceStatisticsEnrichedNet is taken. The
	 * queries below follow the keys of PerformanceStatisticsDB's summary tables.
	 */
	public void setCohortClassifier(Vector<ClassificationCohort> cohorts);
	/** Keys: transition (pair) id + "-" + classifier. */
	public HashMap<String, Double> getLabelValueGroups(String label);
	public Set<String> getTransitionsFast();
	public HashSet<String> getClassifierValuesFast();
	/** Keys: classifier + "x" + transition id + "x" + label. */
	public HashMap<String, Double> getTransitionLabelValueGroupsOptT(String tId);
}
