/*
 * Replays each trace of an aligned log against a Petri net and gathers the per-trace analyses. A
 * first pass counts the traces marked reliable and prints the name of each unreliable one. A
 * second pass builds an alignment for each reliable trace and wraps it in a TraceReplayAnalyser
 * stored in a shared collection. Traces with the same replay group id share one alignment object.
 * The counts and elapsed time are printed and returned in a LogReplayAnalysisResults.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.framework.plugin.PluginContext;
import org.ralvovik.framework.plugin.Progress;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.psen.AlignedLog;
import org.ralvovik.processprofiler3d.psen.PetriNetIndexed;
import org.ralvovik.processprofiler3d.psen.preprocess.LPPAction;
import org.ralvovik.processprofiler3d.psen.replayanalysis.tokenflow.TokenFlowSimulation;

public class LogReplayAnalyser 
{
	private PetriNetDataSource 	petriNet;
	private Marking 			initMarking;
	private XLog 				rlog;
	private boolean 			bNetExpanded = false;
		
	public LogReplayAnalyser(PetriNetDataSource newNet, boolean bNetExpanded, Marking initMarking, XLog log)
	{
		this.rlog 				= log;
		this.petriNet			= newNet;
		this.initMarking		= initMarking;
		this.bNetExpanded		= bNetExpanded;
	}
	
	public LogReplayAnalysisResults AnalyseLogReplay(PluginContext context) {
		
		TraceReplayCollection 	trc = new TraceReplayCollection();
		// A single token-flow simulation is built from the initial marking and passed to every
		// alignment created below.
		TokenFlowSimulation 	rinitMarking = new TokenFlowSimulation(petriNet, initMarking);
		int brokenTraces 		= 0;
		int skippedTraces 		= 0;
		int totalTraces 		= 0;
		int totalTracesAnalysed = 0;
		
		System.out.println("Analysing traces..."); 
		
		for(XTrace rtrc : rlog) {
			
			// A null net index is enough here, because isReliable reads only a trace attribute.
			ReplayResultWrapper2 rrw = new ReplayResultWrapper2(rtrc, null);
					
			if(rrw.isReliable()) {			
				totalTraces++;
			} else {
				skippedTraces++;
				XTrace tr = rtrc;
				String str = LPPAction.getAttributeValueLiteral(tr, "concept:name");
				System.out.println("Skipped analysis of " + str + ".");
			}
		}
		
		Progress prg = null;
		// The context may be null, in which case progress reporting and context logging are
		// skipped.
		if(context != null) {
			prg = context.getProgress();
			
			context.log("Analysing traces...");
			prg.setMaximum(100);
			prg.setValue(0);
		}
		
		Date startTime = new Date();
		// The index is built once so the second pass can look up transitions by local node id.
		PetriNetIndexed netIdx = new PetriNetIndexed(petriNet);
		
		HashMap<Long, ITraceAlignment> tamap = new HashMap<Long, ITraceAlignment>();
				
		for(XTrace rtrc : rlog) {
			
			ReplayResultWrapper2 rrw = new ReplayResultWrapper2(rtrc, netIdx);
			
			if(rrw.isReliable()) {
				
				ITraceAlignment 	ta;
				
				ta = null;
				Long groupId = LPPAction.getAttributeValueDiscrete(rtrc, AlignedLog.ATT_NAME_REPLAY_GROUP_ID); 
				
				// The first reliable trace of a group builds the alignment, and later traces of
				// that group reuse it as is. A trace without a group id gets its own alignment.
				if(groupId != null) {
				
					if (tamap.containsKey(groupId)) {
						ta = tamap.get(groupId);
					} else {
						// The expanded flag picks TraceAlignment; otherwise TraceAlignmentOpt is
						// used.
						if(bNetExpanded)
							ta = new TraceAlignment(rinitMarking, rtrc, rrw);
						else
							ta = new TraceAlignmentOpt(rinitMarking, rtrc, rrw);
						
						tamap.put(groupId, ta);
					}					
				} else {
					if(bNetExpanded)
						ta = new TraceAlignment(rinitMarking, rtrc, rrw);
					else
						ta = new TraceAlignmentOpt(rinitMarking, rtrc, rrw);
				}
				
				TraceReplayAnalyser tra = new TraceReplayAnalyser(ta, rtrc); 
				
				trc.addTraceReplay(tra);
				
				// A broken trace is counted but its analyser still stays in the collection.
				if(!tra.isValidTrace())
				{				
					brokenTraces++;
				} 
				
				totalTracesAnalysed++;
				// totalTraces counts reliable traces from the first pass, so progress reaches 100
				// on the last one. Example: 30 of 120 gives 25. If totalTraces is 0, this line
				// never runs.
				int percAnalysed = (int) (((double) totalTracesAnalysed / (double) totalTraces) * 100.0);
				
				if(prg != null)
					prg.setValue(percAnalysed);
			}
		}
				
		Date endTime = new Date();
		System.out.println("Broken traces: " + brokenTraces);
		System.out.println("Skipped traces: " + skippedTraces);
		System.out.println("Total traces analysed: " + totalTracesAnalysed);
				
		TimeSpan ts = new TimeSpan(startTime, endTime);
		// These are the units used to format the printed duration.
		Vector<TimeUnit> tus = new Vector<TimeUnit>();
		tus.add(TimeUnit.MINUTES);
		tus.add(TimeUnit.SECONDS);
		tus.add(TimeUnit.MILLISECONDS);
				
		String timeStr = ts.ToString(tus);
		System.out.println("Time taken for analysis: " + timeStr);
		
		if(context != null)
			context.log("Traces analysis complete (" + timeStr + ").");
		
		LogReplayAnalysisResults lrar = new LogReplayAnalysisResults();
		lrar.trc = trc;						
		lrar.totalTraces = totalTraces;
		lrar.brokenTraces = brokenTraces;
		lrar.skippedTraces= skippedTraces;
		lrar.totalTracesAnalysed = totalTracesAnalysed;
		
		return lrar;
	}
}
