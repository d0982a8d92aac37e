/*
 * Runs cohort classification of the given traces on a background thread, then points the second
 * net's class/number maps at the first net's maps and rebuilds summary tables for both. Progress
 * and elapsed time go to the console. Completion is signalled through a public flag that a polling
 * caller reads, not through join.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.cohortsplit;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.deckfour.xes.model.XTrace;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PerformanceStatisticsDB;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;

public class AsyncDataSplitThread extends Thread {

	private IPerformanceStatisticsEnrichedNet psen;
	private IPerformanceStatisticsEnrichedNet wten;
	private CohortClassifier mycc = null;
	private Vector<XTrace> tracelst;
	
	/**
	 * Set only as the last step of run, after both summary tables are rebuilt, so a caller that
	 * sees true can use both nets.
	 */
	public boolean bProcessingDone = false;
	
	public AsyncDataSplitThread(IPerformanceStatisticsEnrichedNet psen, IPerformanceStatisticsEnrichedNet wten, CohortClassifier cc, Vector<XTrace> tracelst){
		this.psen = psen;
		this.wten = wten;
		mycc = cc;
		this.tracelst = tracelst;
		
	}
	
	public void run(){
		
		// Both nets must really be PerformanceStatisticsDB instances; any other implementation
		// fails here with ClassCastException.
		PerformanceStatisticsDB psenDB = (PerformanceStatisticsDB)psen;
		PerformanceStatisticsDB wtenDB = (PerformanceStatisticsDB)wten;
		
		setPriority(1);
		
		System.out.println("Data split thread started!");
		
		Date startTime = new Date();
		
		psen.setCohortsForTraces(tracelst, mycc);
		// Assigning the references makes both nets share one pair of maps, so cohort numbers set
		// during classification mean the same in the second net; this must follow
		// setCohortsForTraces.
		wtenDB.keyStore.classToNum = psenDB.keyStore.classToNum;
		wtenDB.keyStore.numToClass = psenDB.keyStore.numToClass;
		psenDB.InitSummaryTable("tableCalcTmp");
		wtenDB.InitSummaryTable("tableCalcTmp2");
		
		Date endTime2 = new Date();
		TimeSpan ts2 = new TimeSpan(startTime, endTime2);
		System.out.println("Data split trace classification completed (" + ts2.ToString(TimeUnit.SECONDS) + "s).");
		
		bProcessingDone = true;
	}
	
}
