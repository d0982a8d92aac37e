/*
 * Gathers one duration per replayed trace for every transition of a Petri net, including
 * transitions in nested subnets, and writes them as batched rows to the performance statistics
 * database. calculate walks the net depth first. For each transition it visits every trace
 * alignment, every transition event of that alignment for the transition, and every valid replay,
 * turning event indices into timestamps. Subclasses choose the indices through getStartId and
 * getEndId or replace getTimeForTransitionEvent outright, and they fill myLabels in
 * addLabelsToPSEN, which must run before calculate.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis.stats;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.deckfour.xes.model.XTrace;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.compviz.SubNetDataSource;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.datastructure.PerformanceStatisticsDB;
import org.ralvovik.processprofiler3d.psen.preprocess.LPPAction;
import org.ralvovik.processprofiler3d.psen.replayanalysis.ITraceAlignment;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayAnalyser;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TransitionEvent;

public class StatCalculatorTransitionTimes extends StatCalculator{

	private String outputLabel = "";
	
	/**
	 * Subclasses fill this in addLabelsToPSEN. Only the first element is read here, as the label
	 * name for each batch.
	 */
	protected Vector<PSENLabel> myLabels = new Vector<PSENLabel>();
	protected String myLabelNode = "";
	/**
	 * Units for printing elapsed calculation time, largest first. The first constructor call
	 * builds the list, and all later instances share it.
	 */
	protected static Vector<TimeUnit> tus = null; 
	
	public StatCalculatorTransitionTimes(String l){
		outputLabel = l;
		
		if (tus == null){
			tus = new Vector<TimeUnit>();
			tus.add(TimeUnit.DAYS);
			tus.add(TimeUnit.HOURS);
			tus.add(TimeUnit.MINUTES);
			tus.add(TimeUnit.SECONDS);
			tus.add(TimeUnit.MILLISECONDS);
		}
	}
	
	@Override
	public void addLabelsToPSEN(IPerformanceStatisticsEnrichedNet psnet, IPerformanceStatisticsEnrichedNet wtt) {}

	/**
	 * A non-negative sId indexes tra.timestamps, -2 takes the trace start, and any other negative
	 * gives no start. The end index must be non-negative. A missing start or end returns null,
	 * which the batch loop treats as no sample. Example: sId 3 and cId 7 give timestamps[3] to
	 * timestamps[7].
	 */
	public TimeSpan getTimeForTransitionEvent(TraceReplayAnalyser tra, TransitionEvent te, int sId, int cId){
		Date startTime = null;

		if (sId > -1){
			startTime = tra.timestamps[sId];
		} else if(sId == -2){
			// -2 stands for the start of the trace
			startTime = tra.startTime;
		}

		Date endTime = null;
		if (cId > -1){
			endTime = tra.timestamps[cId];	
		}

		if (startTime != null && endTime != null){
			return new TimeSpan(startTime, endTime);
		}
		return null;
	}

	/**
	 * With both defaults at 0, the span runs from timestamps[0] to itself, so subclasses override
	 * these methods or getTimeForTransitionEvent.
	 */
	public int getStartId(TransitionEvent te){
		return 0;
	}
	
	public int getEndId(TransitionEvent te){
		return 0;
	}
	
	/**
	 * Throws NoSuchElementException if myLabels is still empty, and ClassCastException unless psen
	 * is a PerformanceStatisticsDB.
	 */
	public void getTimesFromTraceAlignmentBatch(ITraceAlignment ta, Transition t, Vector<TraceReplayAnalyser> tras, IPerformanceStatisticsEnrichedNet psen){
		String tId = t.getLocalID().toString();
		String psenLabel = myLabels.firstElement().getLabelName();
		PerformanceStatisticsDB pdb = (PerformanceStatisticsDB) psen;
		PreparedStatement ps = pdb.getBatchAddFor(tId, psenLabel);

		Vector<TransitionEvent> evts = ta.getTransitionEventsFor(t);
		try{
			// The indices depend only on the event, so they are computed once and reused for every
			// replay.
			for (TransitionEvent te : evts){
				int sid = getStartId(te);
				int cid = getEndId(te);

				for (TraceReplayAnalyser tra : tras){
					XTrace tr = tra.getTrace();
					// The trace's concept:name attribute is registered to get the integer id
					// stored with each sample. This runs once per event and replay pair.
					String traceID = LPPAction.getAttributeValueLiteral(tr, "concept:name");

					int trid = pdb.regTracePublic(traceID);

					TimeSpan ts = getTimeForTransitionEvent(tra, te, sid, cid);
					if (ts != null){
						// Parameters 3 and 4 take the trace id and the duration in milliseconds;
						// parameters 1 and 2 are not touched here.
						ps.setInt(3, trid);
						ps.setDouble(4, ts.getMilliseconds());
						ps.addBatch();
					}
				}
			}

			// One commit covers all events and replays of this alignment and transition. An
			// SQLException is printed, and the rest of this alignment's batch is skipped without
			// stopping the other alignments.
			pdb.commitBatchAdd();
		} catch (SQLException ex){
			ex.printStackTrace();
		}
	}
	
	public void getTimesFromLogReplay(TraceReplayCollection lra, Transition t, IPerformanceStatisticsEnrichedNet psen){
		// One batch runs per alignment, and it receives only the replays the collection reports as
		// valid for that alignment.
		for (ITraceAlignment ta : lra.getTraceAlignments()){
			getTimesFromTraceAlignmentBatch(ta, t, lra.getValidTraceReplaysFor(ta), psen);
		}
	}
	
	@Override
	public void calculate(PetrinetGraph pnet, TraceReplayCollection provider, IPerformanceStatisticsEnrichedNet psen, IPerformanceStatisticsEnrichedNet wten) {
		// The console shows the label, then the elapsed wall time formatted in the units of tus.
		INetDataSource source = new PetriNetDataSource(pnet);

		System.out.print("Calculating "+outputLabel+"...");
		Date startTime = new Date();
		CalculateHelper(provider, source, psen);
		Date endTime = new Date();
		TimeSpan duration = new TimeSpan(startTime, endTime);
		System.out.println(""+duration.ToString(tus) +"");			
	}
	
	private void CalculateHelper(TraceReplayCollection provider, INetDataSource source, IPerformanceStatisticsEnrichedNet psen) {
		// Subnets are processed before the transitions of their parent source. Recursion ends at
		// sources that have no subnets.
		for (SubNetDataSource esn : source.getSubnets()) {
			CalculateHelper(provider, esn, psen);
		}

		for (Transition t : source.getTransitions()) {
			getTimesFromLogReplay(provider, t, psen);
		}
	}
}
