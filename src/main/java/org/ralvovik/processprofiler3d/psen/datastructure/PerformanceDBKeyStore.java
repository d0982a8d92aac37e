/*
 * Assigns dense integer ids to transition names, trace ids and classifier names, with a map in
 * each direction so ids can be turned back into names. Registering a name that is already known
 * returns its earlier id.
 */
package org.ralvovik.processprofiler3d.psen.datastructure;

import java.util.HashMap;

public class PerformanceDBKeyStore {

	public HashMap<String, Integer> tidToNum = new HashMap<String, Integer>();
	public HashMap<Integer, String> numToTid = new HashMap<Integer, String>();

	public HashMap<String, Integer> traceToNum = new HashMap<String, Integer>();
	public HashMap<Integer, String> numToTrace = new HashMap<Integer, String>();

	public HashMap<String, Integer> classToNum = new HashMap<String, Integer>();
	public HashMap<Integer, String> numToClass = new HashMap<Integer, String>();

	
	public int regClass(String classifier) {

		if (!this.classToNum.containsKey(classifier)) {

			// "None" always gets -1. Other classifiers get the current map size, which also counts
			// a registered "None": registering None, A, B gives -1, 1, 2.
			if (classifier.equals("None")) {
				this.classToNum.put(classifier, -1);
				this.numToClass.put(-1, classifier);
			} else {
				int num = this.classToNum.size();
				this.classToNum.put(classifier, num);
				this.numToClass.put(num, classifier);
			}
		}

		return this.classToNum.get(classifier);
	}

	public int regTransition(String transition) {

		if (!this.tidToNum.containsKey(transition)) {
			// New ids follow registration order, so the first three transitions get 0, 1, 2.
			int num = this.tidToNum.size();
			this.tidToNum.put(transition, num);
			this.numToTid.put(num, transition);
		}

		return this.tidToNum.get(transition);
	}

	public int regTrace(String traceId) {
		if (!this.traceToNum.containsKey(traceId)) {
			int num = this.traceToNum.size();
			this.traceToNum.put(traceId, num);
			this.numToTrace.put(num, traceId);
		}
		return this.traceToNum.get(traceId);
	}

}
