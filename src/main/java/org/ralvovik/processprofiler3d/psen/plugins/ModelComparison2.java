/*
 * Replays an aligned event log on a Petri net and builds a performance-statistics-enriched net
 * from the replay. The entry method first checks the log's alignment attribute, both markings and
 * the start/end shape of every subnet. It then picks one of four replay routes from two flags:
 * whether the net has groups and whether the log carries lifecycle data. Grouped nets are
 * flattened first, and lifecycle data leads to an expanded net that is replayed against a
 * projected log, with the result projected back. Each route registers replay connections on the
 * context and returns a provider whose two nets are connected and returned.
 */
package org.ralvovik.processprofiler3d.psen.plugins;

import java.util.HashSet;

import javax.swing.JLabel;

import org.deckfour.uitopia.api.event.TaskListener;
import org.deckfour.xes.model.XLog;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.contexts.uitopia.annotations.UITopiaVariant;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.psen.AlignedLog;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;
import org.ralvovik.processprofiler3d.psen.PSENProvider;
import org.ralvovik.processprofiler3d.psen.PetriNet1toManyMapping;
import org.ralvovik.processprofiler3d.psen.connections.PSENConnection;
import org.ralvovik.processprofiler3d.psen.connections.PSENLogReplayConnection;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.gui.SlickerOptionPane;
import org.ralvovik.processprofiler3d.psen.replayanalysis.LogReplayAnalyser;
import org.ralvovik.processprofiler3d.psen.replayanalysis.LogReplayAnalysisResults;
import org.ralvovik.processprofiler3d.psen.replayanalysis.ReplayToLogConverter;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;

public class ModelComparison2 extends PP3DPluginBase {

	/// <summary>
	/// Method that replays an event log on a hierarchical petri net.
	/// </summary>
	@Plugin(name = "Process Profiler 3D: Generate Performance Profile 2", parameterLabels = { "Petri Net",
			"Performance Aligned Event Log" }, returnLabels = { "Performance Statistics Enriched Net" }, returnTypes = { IPerformanceStatisticsEnrichedNet.class }, userAccessible = false, help = "This plug-in compares the differences between cohorts in a aligned process log.")
	@UITopiaVariant(affiliation = "Example University", author = "Jane Doe", email = "jane.doe@university.example")
	public IPerformanceStatisticsEnrichedNet replayALog(UIPluginContext context, Petrinet hierarchicalNet, XLog log) {
		
		// The same analyser serves the alignment check here and the lifecycle-data test further
		// down, so the log is analysed only through this one instance.
		LogAnalyser la = new LogAnalyser(log);
		
		// CheckLogIsAligned returns true when the reliability attribute is absent, so this branch
		// is the rejection case. Like every failure path below, it cancels the plug-in's first
		// future result before returning null.
		if (CheckLogIsAligned(la)) {
			SlickerOptionPane.showErrorMessage(context,"Log is not aligned! Cannot analyse.", "Error");
			System.out.println("Log is not aligned! Cannot analyse.");		
			context.getFutureResult(0).cancel(true);
	        return null;
		}
		
		// Both markings are required; a null marking and an empty marking are rejected with
		// separate messages, and either case cancels the run.
		Marking initMarking = getInitialMarking(context, hierarchicalNet);
		Marking finalMarking = getFinalMarking(context, hierarchicalNet);
		
		if ((initMarking == null) || (finalMarking==null))
		{
			SlickerOptionPane.showErrorMessage(context,"A Marking for petrinet could not be found or created! Cannot simulate replay.", "Error");
			System.out.println("A Marking for petrinet could not be found or created! Cannot simulate replay.");		
			context.getFutureResult(0).cancel(true);
	        return null;		
		}
		else if (initMarking.isEmpty() || finalMarking.isEmpty())
		{
			SlickerOptionPane.showErrorMessage(context,"A Marking for petrinet is empty! Cannot simulate replay.", "Error");
			System.out.println("A Marking for petrinet is empty! Cannot simulate replay.");		
			context.getFutureResult(0).cancel(true);
	        return null;
		}
		
		PetriNetDataSource pnds = new PetriNetDataSource(hierarchicalNet); 
		// This structure check is soft: only a CANCEL answer stops the run, and any other answer
		// continues with the original net and markings.
		if (!CheckSubnetStructure(pnds))
		{
			System.out.println("Petri net does not comply to structural requirements! Analysis might be flawed.");
			TaskListener.InteractionResult ir = context.showConfiguration("Error", 
					new JLabel("Petri net does not comply to structural requirements. Analysis results may be flawed. Do you want to continue?"));
			if (ir == TaskListener.InteractionResult.CANCEL) {
				context.getFutureResult(0).cancel(true);
				return null;
			}

		}
		
		boolean bLogHasLifecycleData = la.HasLifecycleData();
		
		// Any group at all in the net counts as hierarchy and sends the run down the flattening
		// route.
		boolean bNetHasHierarchy = !hierarchicalNet.getGroups().isEmpty();
		
		Object[] results =null;
		
		PSENProvider provider = null;
		
		if (bNetHasHierarchy) {
						
			// The replay below runs on pgflat, so the markings are replaced with the flattening
			// layer's markings instead of those of the hierarchical net.
			ModelFlattenLayer mfl = new ModelFlattenLayer(context, hierarchicalNet, initMarking, finalMarking); 
			Petrinet pgflat = mfl.getNet();
			mfl.getMapping();
			
			initMarking = mfl.getInitMarking();
			finalMarking = mfl.getFinalMarking();
			
			if (bLogHasLifecycleData) {
				// Expansion is applied to the flat net, not to the hierarchical one, and map2 is
				// later used both to project the log onto the expanded net and to project the
				// replay back onto pgflat.
				ModelLifecycleExpansionLayer mlel = new ModelLifecycleExpansionLayer(context, pgflat, initMarking, finalMarking, log, true);
				Petrinet pgexp = mlel.getNet();
				PetriNet1toManyMapping map2 =mlel.getMapping();						
				
				initMarking = mlel.getInitMarking();
				finalMarking = mlel.getFinalMarking();
								
				// Only the initial marking is passed on; the final marking is used solely to build
				// the layers above.
				provider = ReplayOnHierarchicalExpandedNet(context, hierarchicalNet, pgflat, pgexp, map2, initMarking, log);
			} else {

				provider = ReplayOnHierarchicalNet(context, hierarchicalNet, pgflat, initMarking, log);
				
			}
			
		} else {
			// Without groups the original net is used directly, either expanded for lifecycle data
			// or replayed as it is.
			if (bLogHasLifecycleData) {
				ModelLifecycleExpansionLayer mlel = new ModelLifecycleExpansionLayer(context, hierarchicalNet, initMarking, finalMarking, log, true);
				Petrinet pgexp = mlel.getNet();
				PetriNet1toManyMapping map2 =mlel.getMapping();
				
				initMarking = mlel.getInitMarking();
				finalMarking = mlel.getFinalMarking();								
				
				provider = ReplayOnExpandedNet(context, hierarchicalNet, pgexp, map2, initMarking, log);
			} else {
				provider = ReplayOnNet(context, hierarchicalNet, initMarking, log);
			}

		}
		
		// A null provider or a null net in it cancels the run; results then stays null and the
		// method returns null.
		if (provider!=null)
		{
			IPerformanceStatisticsEnrichedNet psen = provider.getPSEnet();
			
			IPerformanceStatisticsEnrichedNet wten = provider.getWaitingTimeTree();
			
			if ((psen != null) && (wten != null )) {			
				// The connection ties the enriched net to its waiting-time net so both can be
				// found together from the context.
				context.addConnection(new PSENConnection(psen, wten));
				
				System.out.println("PSEN value count: " + String.valueOf(psen.getValueCount()));
				System.out.println("WTEN value count: " + String.valueOf(wten.getValueCount()));
				
				results = new Object[1];
				// The returned object is fetched again from the provider rather than reusing psen.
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
	
	/// <summary>
	/// Returns true when the log lacks the alignment attribute, i.e. it is not aligned
	/// </summary>
	private boolean CheckLogIsAligned(LogAnalyser la) {
		
		HashSet<String> lst=la.calcAvailableTraceAttrs();
		
		// For example, a log whose trace attributes lack the reliability attribute yields true
		// here.
		return !lst.contains(AlignedLog.ATT_NAME_IS_RELIABLE);
		
	}
	
	/// <summary>
	/// Checks the structure of the subnets
	/// </summary>
	private boolean CheckSubnetStructure(INetDataSource esn) {
		
		// Depth-first check: a net passes only when its own start and end places pass the helper
		// and every subnet passes recursively, and the first failure anywhere returns false at
		// once.
		if (CheckSubnetStructureHelper(esn))
		{
			for (INetDataSource inds : esn.getSubnets())
			{
				if (!CheckSubnetStructure(inds))
				{
					return false;
				}
			}
			
			return true;		
		}
		else
		{
			return false;
		}
		

	}
	
	/**
	 * A net passes when its start place has at most one outgoing edge and its end place at most
	 * one incoming edge; zero edges also pass, while a start place with two outgoing edges fails.
	 */
	private boolean CheckSubnetStructureHelper(INetDataSource esn) {
		
		Place ps = esn.getStartPlace();
		Place pe = esn.getEndPlace();
		
		int startTransitionsNum = esn.getOutEdges(ps).size();
		int endTransitionsNum = esn.getInEdges(pe).size();
		
		
		if ((startTransitionsNum > 1) || (endTransitionsNum > 1)) {
			return false; 
		}
			
		return true;
		

	}
	
	
	/**
	 * Plain route: replays the log on the given net as it is, with the analyser flag false, and
	 * registers one replay connection for that net.
	 */
	private PSENProvider ReplayOnNet(UIPluginContext context, Petrinet hierarchicalNet, Marking initMarking, XLog rlog) {
		
		
		PetriNetDataSource pnds = new PetriNetDataSource(hierarchicalNet); 
		
		LogReplayAnalyser replayAnalyser = new LogReplayAnalyser(pnds, false, initMarking, rlog); 
		
		LogReplayAnalysisResults lrar = replayAnalyser.AnalyseLogReplay(context);
		
		TraceReplayCollection provider2 = lrar.trc;			
		
		PSENLogReplayConnection lrc = new PSENLogReplayConnection(hierarchicalNet, rlog, provider2);				
		context.addConnection(lrc);
									
		PSENProvider provider = new PSENProvider(context, hierarchicalNet, rlog, provider2);
		
		return provider; 
	}
	
	
	private PSENProvider ReplayOnExpandedNet(UIPluginContext context, Petrinet hierarchicalNet,
			Petrinet pgexp, PetriNet1toManyMapping map2, Marking initMarking, XLog prlog) {
		
		// The replay runs on the projected log, but the connections and the provider record the
		// original prlog.
		XLog rlog = ReplayToLogConverter.Project(prlog, map2);
		
		PetriNetDataSource pnds = new PetriNetDataSource(pgexp); 
		
		// The analyser flag is true on the expanded routes and false on the others.
		LogReplayAnalyser replayAnalyser = new LogReplayAnalyser(pnds, true, initMarking, rlog); 
		
		LogReplayAnalysisResults lrar = replayAnalyser.AnalyseLogReplay(context);
		
		TraceReplayCollection provider2 = lrar.trc;			
		
		PSENLogReplayConnection lrc = new PSENLogReplayConnection(pgexp, prlog, provider2);				
		context.addConnection(lrc);
				
		// ProjectBack maps the expanded-net replay onto hierarchicalNet, which on this route is
		// the ungrouped original net; that projected collection feeds the provider.
		TraceReplayCollection trc= provider2.ProjectBack(hierarchicalNet, map2, prlog);
		
		PSENLogReplayConnection lrc3 = new PSENLogReplayConnection(hierarchicalNet, prlog, trc);				
		context.addConnection(lrc3);
				
		PSENProvider provider = new PSENProvider(context, hierarchicalNet, prlog, trc);
		
		return provider; 
	}
	
	private PSENProvider ReplayOnHierarchicalNet(UIPluginContext context, Petrinet hierarchicalNet,
			Petrinet pgflat, Marking initMarking, XLog rlog) {
		
				
		// Replays on the flat net and attaches the same, unprojected replay collection to both the
		// flat and the hierarchical net.
		PetriNetDataSource pnds = new PetriNetDataSource(pgflat); 
		
		LogReplayAnalyser replayAnalyser = new LogReplayAnalyser(pnds, false, initMarking, rlog); 
		
		LogReplayAnalysisResults lrar = replayAnalyser.AnalyseLogReplay(context);
		
		TraceReplayCollection provider2 = lrar.trc;			
		
		PSENLogReplayConnection lrc = new PSENLogReplayConnection(pgflat, rlog, provider2);				
		context.addConnection(lrc);
				
		PSENLogReplayConnection lrc3 = new PSENLogReplayConnection(hierarchicalNet, rlog, provider2);				
		context.addConnection(lrc3);
		
		// attach the subnet events of the hierarchical net to the replay
		provider2.addSubNetEvents(new PetriNetDataSource(hierarchicalNet));
				
		PSENProvider provider = new PSENProvider(context, hierarchicalNet, rlog, provider2);
		
		return provider; 
	}
			
	
	/**
	 * Returns the first transition whose label equals l, or null when none matches.
	 */
	private Transition getByLabel(Petrinet pn, String l)
	{
		for(Transition t : pn.getTransitions())
		{
			if (t.getLabel().equals(l))
			{
				return t;
			}
		}
		return null;
	}

	/**
	 * Full route: projects the log onto the expanded net, replays there, and projects the replay
	 * back onto the flat net. The result is then connected to the expanded, flat and hierarchical
	 * nets, and the hierarchical subnet events are added before the provider is built.
	 */
	private PSENProvider ReplayOnHierarchicalExpandedNet(UIPluginContext context, Petrinet hierarchicalNet,
			Petrinet pgflat, Petrinet pgexp, PetriNet1toManyMapping map2, Marking initMarking, XLog prlog) {
		
		XLog rlog = ReplayToLogConverter.Project(prlog, map2);
		
		PetriNetDataSource pnds = new PetriNetDataSource(pgexp); 
		
		LogReplayAnalyser replayAnalyser = new LogReplayAnalyser(pnds, true, initMarking, rlog); 
		
		LogReplayAnalysisResults lrar = replayAnalyser.AnalyseLogReplay(context);
		
		TraceReplayCollection provider2 = lrar.trc;			
		
		PSENLogReplayConnection lrc = new PSENLogReplayConnection(pgexp, prlog, provider2);				
		context.addConnection(lrc);
				
		TraceReplayCollection trc= provider2.ProjectBack(pgflat, map2, prlog);
		
		PSENLogReplayConnection lrc2 = new PSENLogReplayConnection(pgflat, prlog, trc);				
		context.addConnection(lrc2);
		
		PSENLogReplayConnection lrc3 = new PSENLogReplayConnection(hierarchicalNet, prlog, trc);				
		context.addConnection(lrc3);
		
		trc.addSubNetEvents(new PetriNetDataSource(hierarchicalNet));
				
		PSENProvider provider = new PSENProvider(context, hierarchicalNet, prlog, trc);
		
		return provider; 
	}
	
	
}
