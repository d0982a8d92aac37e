/*
 * Replays an aligned event log directly on the given Petri net, without flattening or lifecycle
 * expansion, and returns the resulting performance-statistics-enriched net. The entry method
 * checks alignment, requires a non-empty initial marking and runs a structure checker, whose
 * problems are listed in a Swing panel that lets the user continue or cancel. It then calls the
 * static replay helper, which replays the log and attaches subnet events. Its collection feeds a
 * provider whose enriched net and waiting-time net are connected on the context, and the enriched
 * net is returned.
 */
package org.ralvovik.processprofiler3d.psen.plugins;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.deckfour.uitopia.api.event.TaskListener;
import org.deckfour.xes.model.XLog;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.contexts.uitopia.annotations.UITopiaVariant;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.psen.AlignedLog;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;
import org.ralvovik.processprofiler3d.psen.PSENProvider;
import org.ralvovik.processprofiler3d.psen.connections.PSENConnection;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.gui.SlickerOptionPane;
import org.ralvovik.processprofiler3d.psen.replayanalysis.LogReplayAnalyser;
import org.ralvovik.processprofiler3d.psen.replayanalysis.LogReplayAnalysisResults;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;

public class ModelComparison3 extends PP3DPluginBase {

	/// <summary>
	/// Method that replays an event log on a hierarchical petri net.
	/// </summary>
	@Plugin(name = "Process Profiler 3D: Generate Performance Profile 3", parameterLabels = { "Petri Net",
			"Performance Aligned Event Log" }, returnLabels = { "Performance Statistics Enriched Net" }, returnTypes = { IPerformanceStatisticsEnrichedNet.class }, userAccessible = false, help = "This plug-in compares the differences between cohorts in an aligned process log.")
	@UITopiaVariant(affiliation = "Example University", author = "Jane Doe", email = "jane.doe@university.example")
	
	public IPerformanceStatisticsEnrichedNet replayALog(UIPluginContext context, Petrinet hierarchicalNet, XLog log) {
		
		LogAnalyser la = new LogAnalyser(log);
		
		// Every failure path cancels the plug-in's first future result before returning null.
		if (!AlignedLog.CheckLogIsAligned(la)) {
			SlickerOptionPane.showErrorMessage(context,"Log is not aligned! Cannot analyse.", "Error");
			System.out.println("Log is not aligned! Cannot analyse.");		
			context.getFutureResult(0).cancel(true);
	        return null;
		}
		
		// Only the initial marking is needed on this route; no final marking is read.
		Marking initMarking = getInitialMarking(context, hierarchicalNet);
		
		if (initMarking == null)
		{
			SlickerOptionPane.showErrorMessage(context,"Initial Marking for petrinet could not be found or created! Cannot simulate replay.", "Error");
			System.out.println("Initial Marking for petrinet could not be found or created! Cannot simulate replay.");		
			context.getFutureResult(0).cancel(true);
	        return null;		
		}
		else if (initMarking.isEmpty())
		{
			SlickerOptionPane.showErrorMessage(context,"Initial Marking for petrinet is empty! Cannot simulate replay.", "Error");
			System.out.println("Initial Marking for petrinet is empty! Cannot simulate replay.");		
			context.getFutureResult(0).cancel(true);
	        return null;
		}
		
		PetriNetDataSource pnds = new PetriNetDataSource(hierarchicalNet);
		ModelStructureChecker msc = new ModelStructureChecker(pnds);
		// Non-compliance is soft: only a CANCEL answer stops the run, and any other answer
		// continues with the net as given.
		if (!msc.isStructureCompliant())
		{			
			
			JPanel listPane = GetErrorPanel(msc);
			
			TaskListener.InteractionResult ir = context.showConfiguration("Error", listPane );			
			if (ir == TaskListener.InteractionResult.CANCEL) {
				context.getFutureResult(0).cancel(true);
				return null;
			}
		}		
				
		Object[] results =null;		
		PSENProvider provider = null;
		
		// Replays directly on hierarchicalNet; no flattening or expansion happens on this route.
		provider = ReplayOnHierarchicalExpandedNet(context, hierarchicalNet, initMarking, log);
		
		// A null provider or a null net in it cancels the run and leads to a null return.
		if( provider!=null)
		{
			IPerformanceStatisticsEnrichedNet psen = provider.getPSEnet();
			
			IPerformanceStatisticsEnrichedNet wten = provider.getWaitingTimeTree();
			
			if ((psen != null) && (wten != null )) {			
				context.addConnection(new PSENConnection(psen, wten));
				
				System.out.println("PSEN value count: " + String.valueOf(psen.getValueCount()));
				System.out.println("WTEN value count: " + String.valueOf(wten.getValueCount()));
				
				results = new Object[1];
				results[0] = provider.getPSEnet();
			}
			else
			{
				context.getFutureResult(0).cancel(true);
			}			
		}
		else
		{
			context.getFutureResult(0).cancel(true);
		}

		if (results == null) {
			return null;
		}

		return (IPerformanceStatisticsEnrichedNet)results[0];

	}
	
	/**
	 * Builds a vertical panel with a header label, one label prefixed by "- " for each problem, a
	 * 5 by 30 spacer and two closing lines. The same problems are also joined into errorMsg with
	 * CRLF separators and printed to the console.
	 */
	private JPanel GetErrorPanel(ModelStructureChecker msc) {
		
		JPanel listPane = new JPanel();
		
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
		
		String errorMsg = "Petri net does not comply to structural requirements:";
		
		JLabel lbl = new JLabel(errorMsg);
		lbl.setSize(100, 500);
		
		listPane.add(lbl);
		
		for (String sx : msc.problemList) {
			
			errorMsg = errorMsg+" \r\n"+ sx;
			
			JLabel lblC = new JLabel("- " + sx );
			
			listPane.add(lblC);		
		}			
				
		listPane.add(Box.createRigidArea(new Dimension(5,30)));
		
		JLabel lblY = new JLabel("Analysis might be flawed.");
		
		listPane.add(lblY);
		
		JLabel lblX = new JLabel("Do you want to continue anyway?");
		
		listPane.add(lblX);
		
		System.out.println(errorMsg);
		
		return listPane;
		
	}

			
	private PSENProvider ReplayOnHierarchicalExpandedNet(UIPluginContext context, Petrinet hierarchicalNet,
			 Marking initMarking, XLog prlog) {					
				
		// A fresh data source over the same net is built here, so the one used by the structure
		// check is not reused.
		TraceReplayCollection trc= GenerateTraceReplayCollection(context, new PetriNetDataSource(hierarchicalNet), initMarking, prlog);						
				
		PSENProvider provider = new PSENProvider(context, hierarchicalNet, prlog, trc);
		
		return provider; 
	}
	
	/**
	 * Static, so it can build a replay collection without a plug-in instance; the analyser flag is
	 * false. The collection from the analysis results gets its subnet events added from the same
	 * data source and is then returned.
	 */
	public static TraceReplayCollection GenerateTraceReplayCollection(UIPluginContext context, PetriNetDataSource pnds,  Marking initMarking, XLog prlog) {					
		
		LogReplayAnalyser replayAnalyser = new LogReplayAnalyser(pnds, false, initMarking, prlog); 
		
		LogReplayAnalysisResults lrar = replayAnalyser.AnalyseLogReplay(context);
		
		TraceReplayCollection trc= lrar.trc;
						
		trc.addSubNetEvents(pnds);							
				
		return trc; 
	}
	
	
}
