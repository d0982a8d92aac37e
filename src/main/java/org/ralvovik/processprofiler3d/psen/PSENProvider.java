/*
 * Builds two performance-statistics stores for a Petri net and fills them from replayed traces.
 * The constructor registers a fixed list of StatCalculator objects. constructPSEnet then creates a
 * PSEN store and a WTEN store on one in-memory H2 database and lets every calculator add its
 * labels to both. Only if that succeeds does caculateStatistics run each calculator over the
 * replay collection, writing into both stores. Calculators run in registration order in both
 * passes. If the H2 driver is missing, no statistics are computed and both getters return null.
 */
package org.ralvovik.processprofiler3d.psen;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.deckfour.xes.model.XLog;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.processprofiler3d.psen.datastructure.H2MemoryDatabase;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PerformanceStatisticsDB;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;
import org.ralvovik.processprofiler3d.psen.replayanalysis.stats.StatCalculator;
import org.ralvovik.processprofiler3d.psen.replayanalysis.stats.StatCalculatorLogFrequency;
import org.ralvovik.processprofiler3d.psen.replayanalysis.stats.StatCalculatorLogFrequencyFiltered;
import org.ralvovik.processprofiler3d.psen.replayanalysis.stats.StatCalculatorTransitionAlignedFrequency;
import org.ralvovik.processprofiler3d.psen.replayanalysis.stats.StatCalculatorTransitionDuration;
import org.ralvovik.processprofiler3d.psen.replayanalysis.stats.StatCalculatorTransitionPairAlignedFrequency;
import org.ralvovik.processprofiler3d.psen.replayanalysis.stats.StatCalculatorTransitionPairSoujournTime;
import org.ralvovik.processprofiler3d.psen.replayanalysis.stats.StatCalculatorTransitionPairWaitingTime;
import org.ralvovik.processprofiler3d.psen.replayanalysis.stats.StatCalculatorTransitionQueueTime;
import org.ralvovik.processprofiler3d.psen.replayanalysis.stats.StatCalculatorTransitionRunTime;
import org.ralvovik.processprofiler3d.psen.replayanalysis.stats.StatCalculatorTransitionServiceTime;
import org.ralvovik.processprofiler3d.psen.replayanalysis.stats.StatCalculatorTransitionSoujournTime;
import org.ralvovik.processprofiler3d.psen.replayanalysis.stats.StatCalculatorTransitionSyncTime;
import org.ralvovik.processprofiler3d.psen.replayanalysis.stats.StatCalculatorTransitionThroughputTime;
import org.ralvovik.processprofiler3d.psen.replayanalysis.stats.StatCalculatorTransitionWaitingTime;

public class PSENProvider {
	
	/**
	 * The net that caculateStatistics hands to every calculator.
	 */
	private PetrinetGraph hNet;
	private IPerformanceStatisticsEnrichedNet psen; 
	private IPerformanceStatisticsEnrichedNet wten; 
	/**
	 * The order of this vector fixes the order in which labels are added and statistics are
	 * computed.
	 */
	private Vector<StatCalculator> statsCalc = new Vector<StatCalculator>();
	
	public IPerformanceStatisticsEnrichedNet getPSEnet()
	{
		return psen;
	}
	
	public PSENProvider(UIPluginContext context, PetrinetGraph hNet, XLog log, TraceReplayCollection provider)
	{
		this.hNet = hNet;
		// Only the log-frequency calculator receives the raw log, while the others get the net and
		// the replay collection when calculate runs.
		statsCalc.add(new StatCalculatorLogFrequency(log));
		statsCalc.add(new StatCalculatorLogFrequencyFiltered());
		statsCalc.add(new StatCalculatorTransitionAlignedFrequency());
		statsCalc.add(new StatCalculatorTransitionDuration());
		statsCalc.add(new StatCalculatorTransitionQueueTime());
		statsCalc.add(new StatCalculatorTransitionServiceTime());
		statsCalc.add(new StatCalculatorTransitionSoujournTime());
		statsCalc.add(new StatCalculatorTransitionSyncTime());
		statsCalc.add(new StatCalculatorTransitionThroughputTime());
		statsCalc.add(new StatCalculatorTransitionWaitingTime());
		statsCalc.add(new StatCalculatorTransitionRunTime());
		
		statsCalc.add(new StatCalculatorTransitionPairAlignedFrequency());
		statsCalc.add(new StatCalculatorTransitionPairWaitingTime());
		statsCalc.add(new StatCalculatorTransitionPairSoujournTime());

		// Statistics are computed only when the stores were created, since the calculators write
		// into psen and wten.
		if (constructPSEnet()==true)			
		{
			Date startTime = new Date();
			context.log("Calculating performance statistics...");
			caculateStatistics(provider);
			Date endTime = new Date();
			// The elapsed wall-clock time between the two Dates, logged in seconds.
			TimeSpan ts = new TimeSpan(startTime, endTime);
			context.log("Performance statistics calculation complete (" + ts.ToString(TimeUnit.SECONDS) + "s).");
			context.log("Creating performance statistics indices...");
			context.log("PSEN index created.");
			context.log("WTEN index created.");
		}
	}
	
	public IPerformanceStatisticsEnrichedNet getWaitingTimeTree()
	{
		return wten;
	}
	
	public boolean constructPSEnet()
	{
		// Both stores created below share this one database object.
		H2MemoryDatabase h2db = new H2MemoryDatabase();
		// Without the H2 driver, psen and wten keep their previous values, which are null on first
		// construction, and false is returned.
		if(h2db.isDriverAvailable()==true){
			{
				PerformanceStatisticsDB db = new PerformanceStatisticsDB(h2db);
				db.InitPSEN();
				psen = db;
			}
			{
				PerformanceStatisticsDB db2 = new PerformanceStatisticsDB(h2db);
				db2.InitWTEN();
				wten = db2;
			}
			
			// Every calculator adds its labels to both stores here, before caculateStatistics
			// writes any values.
			for (StatCalculator sCalc : statsCalc)
			{

				 sCalc.addLabelsToPSEN(psen, wten);
			}
			
			return true;
		} else {
			return false;
		}
	}



	/**
	 * Expects constructPSEnet to have returned true, because otherwise the psen and wten passed to
	 * the calculators are null.
	 */
	public void caculateStatistics(TraceReplayCollection provider)
	{
		for (StatCalculator sCalc : statsCalc)
		{

			 sCalc.calculate(hNet, provider, this.psen, wten);
		}
	}


}
