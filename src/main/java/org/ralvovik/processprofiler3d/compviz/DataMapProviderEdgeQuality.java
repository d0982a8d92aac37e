/*
 * Builds display maps that give each transition-pair id and classifier a value plus a min/max
 * range, from label value groups read through the data quality database interface. Values come
 * from a map keyed as id, dash, classifier, and only classifiers in the visible set are written.
 * The normalization mode picks the range: zero to the edge's sum, the edge's own min/max, the
 * min/max over edges in the same subnet, or the min/max over all edges. A second getMap instead
 * centers each edge's range on a focus classifier's value, widened by the largest absolute
 * difference found. Subnet grouping finds the shallowest net in pnet that holds both ends of the
 * pair.
 */
package org.ralvovik.processprofiler3d.compviz;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohort;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;

public class DataMapProviderEdgeQuality
{
	/**
	 * Used only to find which net or subnet contains both transitions of a pair.
	 */
	private PetriNetDataSource pnet;
	/**
	 * Holds the interface passed to the constructor; both getMap methods cast it to
	 * DataQualityDBInterface.
	 */
	private IPerformanceStatisticsEnrichedNet pwait;

	/**
	 * Filter for every map entry and, because all helpers are called with bExcludeInvis true, for
	 * every range computation too; it starts as the database's classifier values.
	 */
	private HashSet<String> visClassifiers;

	/**
	 * Stores the given set itself, so later changes the caller makes to it affect the next getMap
	 * call.
	 */
	public void setVisibleClassifiers(HashSet<String> vc) {
		this.visClassifiers = vc;
	}
	
	public DataMapProviderEdgeQuality(PetriNetDataSource pnet, DataQualityDBInterface dqdi) {
		this.pnet = pnet;		
		this.pwait = dqdi;
		this.visClassifiers = pwait.getClassifierValues();
	}	
		
	/**
	 * Forwards the cohorts to the database only when pwait is a DataQualityDBInterface; otherwise
	 * nothing happens.
	 */
	public void setCohortClassifier(Vector<ClassificationCohort> cohorts)
	{
		if (pwait instanceof DataQualityDBInterface) {
			DataQualityDBInterface dqdi = (DataQualityDBInterface)pwait;
			dqdi.setCohortClassifier(cohorts);
		}
	}
	
		
	/**
	 * Fetches values, ids and classifiers once, then fills the map per id and visible classifier;
	 * ids or classifiers without a value in hm get no entry. An unrecognized mode returns an empty
	 * map.
	 */
	public TransitionDataMapDouble getMap(String label1, DataMapNormalization mode)
	{
		TransitionDataMapDouble map = new TransitionDataMapDouble();

		DataQualityDBInterface db = (DataQualityDBInterface)pwait;
		// Keys have the form localID + "-" + classifier, built the same way in every lookup below.
		HashMap<String, Double> hm = db.getLabelValueGroups(label1);
		Set<String> transitions = db.getTransitionsFast();
		HashSet<String> classifiers = db.getClassifierValuesFast();
		// An empty visible set only prints a warning; every classifier is then skipped, so the
		// returned map is empty.
		if (visClassifiers.isEmpty()) {
			System.out.println("No visible classifiers in DataMapProviderEdge!");
		}

		if (mode == DataMapNormalization.LocalSum) {  //sum up all values of transition
			for (String localID : transitions) {
				// Range is 0 to the sum of the edge's visible values, e.g. values 2, 3 and 5 give
				// min 0 and max 10.
				Double max = GetSumPerEdge(localID, hm, classifiers, true);
				
				for (String classifier : classifiers) 
				{
					if (!visClassifiers.contains(classifier)) continue;
	
					String idx = localID + "-" + classifier;
						
					if (hm.containsKey(idx)) {
						// A double beyond the long range converts to Long.MIN_VALUE or
						// Long.MAX_VALUE, so these checks only log very large or infinite
						// magnitudes; the stored value is the unchanged double.
						Long valL = hm.get(idx).longValue();
						if (valL == Long.MIN_VALUE)
							System.out.println("DataMapProviderEdge: MinValue");
						if (valL == Long.MAX_VALUE)
							System.out.println("DataMapProviderEdge: MaxValue");
						Double val = hm.get(idx).doubleValue();
						map.setValue(localID, classifier, val);
						map.setMin(localID, classifier, 0.0);
						map.setMax(localID, classifier, max);
					}
				}
			}
		}
		else if (mode == DataMapNormalization.LocalMax) { //max current transition
			for (String localID : transitions) {
				// Range spans the edge's own visible values, e.g. 2, 3 and 5 give min 2 and max 5;
				// since max starts at 0.0, all-negative values still give max 0.
				Double min = GetMinPerEdge(localID, hm, classifiers, true);
				Double max = GetMaxPerEdge(localID, hm, classifiers, true);
				
				for (String classifier : classifiers) 
				{
					if (!visClassifiers.contains(classifier)) continue;
	
					String idx = localID + "-" + classifier;
						
					if (hm.containsKey(idx)) {
						Long valL = hm.get(idx).longValue();
						if (valL == Long.MIN_VALUE)
							System.out.println("DataMapProviderEdge: MinValue");
						if (valL == Long.MAX_VALUE)
							System.out.println("DataMapProviderEdge: MaxValue");
						Double val = hm.get(idx).doubleValue();
						map.setValue(localID, classifier, val);
						map.setMin(localID, classifier, min);
						map.setMax(localID, classifier, max);
					}
				}
			}
		}
		else if (mode == DataMapNormalization.SubnetMax) { //max current subnet
			// Looks up each edge's subnet once, so the helpers can group edges by comparing these
			// references; edges with no containing net map to null and so form one group.
			HashMap<String, INetDataSource> hm2 = new HashMap<String, INetDataSource>();

			for (String localID : transitions)
			{
				hm2.put(localID, getSubnetForTransitionPair(localID));
			}
				
			for (String localID : transitions) {
				INetDataSource nds = hm2.get(localID);
				
				// Min and max cover all edges whose subnet reference matches this edge's.
				Double min = GetMinPerSubnet(hm, transitions, classifiers, true, nds, hm2);
				Double max = GetMaxPerSubnet(hm, transitions, classifiers, true, nds, hm2);
				
				for (String classifier : classifiers) 
				{
					if (!visClassifiers.contains(classifier)) continue;
	
					String idx = localID + "-" + classifier;
						
					if (hm.containsKey(idx)) {
						Long valL = hm.get(idx).longValue();
						if (valL == Long.MIN_VALUE)
							System.out.println("DataMapProviderEdge: MinValue");
						if (valL == Long.MAX_VALUE)
							System.out.println("DataMapProviderEdge: MaxValue");
						Double val = hm.get(idx).doubleValue();
						map.setValue(localID, classifier, val);
						map.setMin(localID, classifier, min);
						map.setMax(localID, classifier, max);
					}
				}
			}
		}
		else if (mode == DataMapNormalization.GlobalMax) {	//max all transitions			
			// A single range over all edges is computed once and shared by every entry.
			Double min = GetMinPerModel(hm, transitions, classifiers, true);
			Double max = GetMaxPerModel(hm, transitions, classifiers, true);
			
			for (String localID : transitions) {
				for (String classifier : classifiers) 
				{
					if (!visClassifiers.contains(classifier)) continue;
	
					String idx = localID + "-" + classifier;
						
					if (hm.containsKey(idx)) {
						Long valL = hm.get(idx).longValue();
						if (valL == Long.MIN_VALUE)
							System.out.println("DataMapProviderEdge: MinValue");
						if (valL == Long.MAX_VALUE)
							System.out.println("DataMapProviderEdge: MaxValue");
						Double val = hm.get(idx).doubleValue();
						map.setValue(localID, classifier, val);
						map.setMin(localID, classifier, min);
						map.setMax(localID, classifier, max);
					}
				}
			}
		}
	
		return map;
	}
	
	/**
	 * Same per-entry filling, but the range is focusVal ± diff, where diff is the largest absolute
	 * difference from the focus classifier's value. Edges with no value for the focus classifier
	 * get no entries, and LocalSum yields an empty map.
	 */
	public TransitionDataMapDouble getMap(String label1, String focusclassifier, DataMapNormalization mode)
	{
		TransitionDataMapDouble map = new TransitionDataMapDouble();

		DataQualityDBInterface db = (DataQualityDBInterface)pwait;
		HashMap<String, Double> hm = db.getLabelValueGroups(label1);
		Set<String> transitions = db.getTransitionsFast();
		HashSet<String> classifiers = db.getClassifierValuesFast();
		if (visClassifiers.isEmpty()) {
			System.out.println("No visible classifiers in DataMapProviderEdge!");
		}

		if (mode == DataMapNormalization.LocalSum) {  
			// no values are produced for LocalSum
		}
		else if (mode == DataMapNormalization.LocalMax) { 
			for (String localID : transitions) {
				String fidx = localID + "-" + focusclassifier;
				if (hm.containsKey(fidx)) {
					Double focusVal = hm.get(fidx);
					// Example: focus value 4 with visible values 1 and 6 gives diff 3, so the
					// range is 1 to 7 and the focus sits in its middle.
					Double diff = GetMaxDiffPerEdge(localID, hm, classifiers, focusclassifier, true);
					
					Double min = focusVal - diff;
					Double max = focusVal + diff;
										
					for (String classifier : classifiers) 
					{
						if (!visClassifiers.contains(classifier)) continue;
		
						String idx = localID + "-" + classifier;
							
						if (hm.containsKey(idx)) {
							Long valL = hm.get(idx).longValue();
							if (valL == Long.MIN_VALUE)
								System.out.println("DataMapProviderEdge: MinValue");
							if (valL == Long.MAX_VALUE)
								System.out.println("DataMapProviderEdge: MaxValue");
							Double val = hm.get(idx).doubleValue();
							map.setValue(localID, classifier, val);
							map.setMin(localID, classifier, min);
							map.setMax(localID, classifier, max);
						}
					}
				}
			}
		}
		else if (mode == DataMapNormalization.SubnetMax) { //max current subnet
			HashMap<String, INetDataSource> hm2 = new HashMap<String, INetDataSource>();

			for (String localID : transitions)
			{
				hm2.put(localID, getSubnetForTransitionPair(localID));
			}
				
			for (String localID : transitions) {
				String fidx = localID + "-" + focusclassifier;
				if (hm.containsKey(fidx)) {
					INetDataSource nds = hm2.get(localID);
					Double focusVal = hm.get(fidx);
					// Diff is the largest per-edge difference among edges in this edge's subnet
					// that have a focus value, so all those edges share the same diff.
					Double diff = GetMaxDiffPerSubnet(hm, transitions, classifiers, focusclassifier, true, nds, hm2);
					
					Double min = focusVal - diff;
					Double max = focusVal + diff;
					
					for (String classifier : classifiers) 
					{
						if (!visClassifiers.contains(classifier)) continue;
		
						String idx = localID + "-" + classifier;
							
						if (hm.containsKey(idx)) {
							Long valL = hm.get(idx).longValue();
							if (valL == Long.MIN_VALUE)
								System.out.println("DataMapProviderEdge: MinValue");
							if (valL == Long.MAX_VALUE)
								System.out.println("DataMapProviderEdge: MaxValue");
							Double val = hm.get(idx).doubleValue();
							map.setValue(localID, classifier, val);
							map.setMin(localID, classifier, min);
							map.setMax(localID, classifier, max);
						}
					}
				}
			}
		}
		else if (mode == DataMapNormalization.GlobalMax) {	
			// One diff for the whole model, taken only over edges that have a focus value, then
			// centered on each edge's own focus value.
			Double diff = GetMaxDiffPerModel(hm, transitions, classifiers, focusclassifier, true);
			
			for (String localID : transitions) {
				String fidx = localID + "-" + focusclassifier;
				if (hm.containsKey(fidx)) {
					Double focusVal = hm.get(fidx).doubleValue();
					Double min = focusVal - diff;
					Double max = focusVal + diff;
					
					for (String classifier : classifiers) 
					{
						if (!visClassifiers.contains(classifier)) continue;
		
						String idx = localID + "-" + classifier;
							
						if (hm.containsKey(idx)) {
							Long valL = hm.get(idx).longValue();
							if (valL == Long.MIN_VALUE)
								System.out.println("DataMapProviderEdge: MinValue");
							if (valL == Long.MAX_VALUE)
								System.out.println("DataMapProviderEdge: MaxValue");
							Double val = hm.get(idx).doubleValue();
							map.setValue(localID, classifier, val);
							map.setMin(localID, classifier, min);
							map.setMax(localID, classifier, max);
						}
					}		
				}
				
			}
		}
	
		return map;
	}		
	
	
	// helper
	private Double GetMaxDiffPerEdge(String localID, HashMap<String, Double> hm, Set<String> classifiers, String focusClassifier, boolean bExcludeInvis)
	{
		// Callers check that the focus key exists first, since a missing key would make get return
		// null and the unboxing throw.
		String fidx = localID + "-" + focusClassifier;
		Double focusVal = hm.get(fidx).doubleValue();

		// Starting at 0 means an edge whose only visible value is the focus value yields diff 0,
		// so its min and max both equal that value.
		Double max = 0.0;
		
		for (String classifier : classifiers) 
		{
			if (bExcludeInvis && !visClassifiers.contains(classifier)) continue;
	
			String idx = localID + "-" + classifier;
			
			if (hm.containsKey(idx)) {
				Double val1 = hm.get(idx).doubleValue();
				
				Double nval = Math.abs(focusVal.doubleValue() - val1.doubleValue());
				
	 			max = Math.max(max.doubleValue(), nval.doubleValue());
			}
		}
		
		return max;		
	}	

	private Double GetMaxDiffPerSubnet(HashMap<String, Double> hm, Set<String> transitions, Set<String> classifiers, String focusClassifier, boolean bExcludeInvis, INetDataSource nds, HashMap<String, INetDataSource> hm2)
	{
		Double max1 = 0.0;
		
		for (String localID : transitions) {
			INetDataSource snds = hm2.get(localID);
			// Reference comparison: only edges whose lookup returned the very same net object
			// count.
			if (snds != nds) continue;
			
			String fidx = localID + "-" + focusClassifier;
			if (!hm.containsKey(fidx))
				continue;
								
			Double val1 = GetMaxDiffPerEdge(localID, hm, classifiers, focusClassifier, bExcludeInvis);
			
			max1 = Math.max(max1.doubleValue(), val1.doubleValue());
		}
		
		return max1;
	}
	
	private Double GetMaxDiffPerModel(HashMap<String, Double> hm, Set<String> transitions, Set<String> classifiers, String focusClassifier, boolean bExcludeInvis)
	{
		Double max1 = 0.0;
		
		for (String localID : transitions) {
			String fidx = localID + "-" + focusClassifier;
			if (!hm.containsKey(fidx))
				continue;
								
			Double val1 = GetMaxDiffPerEdge(localID, hm, classifiers, focusClassifier, bExcludeInvis);
			
			max1 = Math.max(max1.doubleValue(), val1.doubleValue());
		}
		
		return max1;
	}
	
	// sum up all values of the transition
	private Double GetSumPerEdge(String localID, HashMap<String, Double> hm, Set<String> classifiers, boolean bExcludeInvis)
	{
		// Adds every visible value of the edge; returns 0.0 when it has none.
		Double sum1 = 0.0;
		
		for (String classifier : classifiers) 
		{
			if (bExcludeInvis && !visClassifiers.contains(classifier)) continue;
	
			String idx = localID + "-" + classifier;
			
			if (hm.containsKey(idx)) {
				Double val1 = hm.get(idx).doubleValue();
				
				sum1 = sum1 + val1.doubleValue();
			}
		}
		
		return sum1;		
	}

	private Double GetMaxPerEdge(String localID, HashMap<String, Double> hm, Set<String> classifiers, boolean bExcludeInvis)
	{
		// Starts at 0.0, so the result is never negative and is 0.0 for an edge with no visible
		// values.
		Double max1 = 0.0;
		
		for (String classifier : classifiers) 
		{
			if (bExcludeInvis && !visClassifiers.contains(classifier)) continue;

			String idx = localID + "-" + classifier;
			
			if (hm.containsKey(idx)) {
				Double val1 = hm.get(idx).doubleValue();
				
	 			max1 = Math.max(max1.doubleValue(), val1.doubleValue());
			}
		}
		
		return max1;
	}
	
	private Double GetMinPerEdge(String localID, HashMap<String, Double> hm, Set<String> classifiers, boolean bExcludeInvis)
	{
		// Double.MAX_VALUE is returned when the edge has no visible values, so such edges do not
		// lower the subnet or model minimum.
		Double min1 = Double.MAX_VALUE;
		
		for (String classifier : classifiers) 
		{
			if (bExcludeInvis && !visClassifiers.contains(classifier)) continue;

			String idx = localID + "-" + classifier;
			
			if (hm.containsKey(idx)) {
				Double val1 = hm.get(idx).doubleValue();
				
	 			min1 = Math.min(min1.doubleValue(), val1.doubleValue());
			}
		}
		
		return min1;
	}
	
	
	private Double GetMaxPerSubnet(HashMap<String, Double> hm, Set<String> transitions, Set<String> classifiers, boolean bExcludeInvis, INetDataSource nds, HashMap<String, INetDataSource> hm2)
	{
		// Takes the largest per-edge maximum among edges sharing the subnet reference nds.
		Double max1 = 0.0;
		
		for (String localID : transitions) {
			INetDataSource snds = hm2.get(localID);
			if (snds != nds) continue;
			
			Double val1 = GetMaxPerEdge(localID, hm, classifiers, bExcludeInvis);
			
			max1 = Math.max(max1.doubleValue(), val1.doubleValue());
		}
		
		return max1;
	}

	private Double GetMinPerSubnet(HashMap<String, Double> hm, Set<String> transitions, Set<String> classifiers, boolean bExcludeInvis, INetDataSource nds, HashMap<String, INetDataSource> hm2)
	{
		// Takes the smallest per-edge minimum among edges sharing nds; stays Double.MAX_VALUE if
		// none of them has a visible value.
		Double min1 = Double.MAX_VALUE;
		
		for (String localID : transitions) {
			INetDataSource snds = hm2.get(localID);
			if (snds != nds) continue;
			
			Double val1 = GetMinPerEdge(localID, hm, classifiers, bExcludeInvis);
			
			min1 = Math.min(min1.doubleValue(), val1.doubleValue());
		}
		
		return min1;
	}
	
	private Double GetMaxPerModel(HashMap<String, Double> hm, Set<String> transitions, Set<String> classifiers, boolean bExcludeInvis)
	{
		// Maximum over all edges, built from each edge's own maximum.
		Double max1 = 0.0;
		
		for (String localID : transitions) {
			Double val1 = GetMaxPerEdge(localID, hm, classifiers, bExcludeInvis);
			
			max1 = Math.max(max1.doubleValue(), val1.doubleValue());
		}
		
		return max1;
	}
	
	private Double GetMinPerModel(HashMap<String, Double> hm, Set<String> transitions, Set<String> classifiers, boolean bExcludeInvis)
	{
		// Minimum over all edges, built from each edge's own minimum.
		Double min1 = Double.MAX_VALUE;
		
		for (String localID : transitions) {
			Double val1 = GetMinPerEdge(localID, hm, classifiers, bExcludeInvis);
			
			min1 = Math.min(min1.doubleValue(), val1.doubleValue());
		}
		
		return min1;
	}	
	
	
	/// Return a datasource for given transition pair	
	private INetDataSource getSubnetForTransitionPair(String tId)
	{
		// Splits the pair id into its source and target transition ids, then returns the root net
		// if it contains both, else the first subnet found that contains both, else null.
		String tIdStart = TransitionPair.getSourceId(tId);
		String tIdEnd = TransitionPair.getTargetId(tId);

		boolean hasStart = false, hasEnd = false;
		
	// check if root level is wanted subnet
		for (Transition t : pnet.getTransitions())
		{
			// Ids are compared through the string form of each transition's local id.
			if (t.getLocalID().toString().equals(tIdStart))
				hasStart = true;
			if (t.getLocalID().toString().equals(tIdEnd))
				hasEnd = true;
			
			// Returns as soon as both ids have been seen, without scanning the rest of the
			// transitions.
			if (hasStart && hasEnd) // both transitions must be in this net
			{
				return pnet;
			}
		}
		
		// check subnets
		for (SubNetDataSource snds : pnet.getSubnets()) {
			// Subnets are searched in the order getSubnets returns them, and the first match wins.
			SubNetDataSource snr = getSubnetForTransitionPairHelper(snds, tIdStart, tIdEnd);
			if (snr != null)
				return snr;
		}
		
		return null;
	}
	
	/**
	 * Checks this subnet's own transitions before recursing into its children, so along each
	 * branch the shallowest subnet holding both transitions is returned.
	 */
	private SubNetDataSource getSubnetForTransitionPairHelper(SubNetDataSource snds, String tIdStart, String tIdEnd)
	{		
		boolean hasStart = false, hasEnd = false;
		
	// check if this level is wanted subnet
		for (Transition t : snds.getTransitions())
		{
			if (t.getLocalID().toString().equals(tIdStart))
				hasStart = true;
			if (t.getLocalID().toString().equals(tIdEnd))
				hasEnd = true;
			
			if (hasStart && hasEnd) // both transitions must be in this subnet
			{
				return snds;
			}
		}
		
		// check subnets
		for (SubNetDataSource sndsc : snds.getSubnets()) {
			// Depth-first: a child's whole subtree is searched before its next sibling.
			SubNetDataSource snr = getSubnetForTransitionPairHelper(sndsc, tIdStart, tIdEnd);
			if (snr != null)
				return snr;
		}
		
		return null;
	}
}
