/*
 * Declares the operations of a net annotated with performance values. Labels name the
 * aggregations, and values are stored per transition, label and classifier name. Values can be
 * added, tested for at three levels of detail, and read singly or as lists. Traces are assigned to
 * cohorts through a CohortClassifier, and fitsPetrinet tests the net against a given Petri net
 * graph.
 */
package org.ralvovik.processprofiler3d.psen.datastructure;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.deckfour.xes.model.XTrace;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;

public interface IPerformanceStatisticsEnrichedNet {

	public void update() ;
	public Collection<PSENLabel> getLabels();
	public HashSet<String> getClassifierValues() ;
	public Set<String> getTransitions() ;
	public Set<String> getTransitionsInclNone() ;
	
	public void addLabel(PSENLabel label) ;
	public boolean hasLabel(String labelName) ;
	public PSENLabel getLabelByName(String labelName);
	public int getValueCount() ;
	public boolean hasValue(String transition) ;
	public boolean hasValue(String transition, String label) ;
	public boolean hasValue(String transition, String label, String classifier) ;
	public double getValue(String transition, String label, String classifier) ;

	public Vector<Double> getValues(String transition, String label, String classifier) ;
	public void addValue(String transition, String label, String classifier, double value)  ;
	
	public void setCohortsForTraces(Iterable<XTrace> traces, CohortClassifier cohortClassifier) ;

	public boolean fitsPetrinet( PetrinetGraph net);
		
}
