/*
 * Replays an event log on a Petri net and turns the replay into performance-statistics enriched
 * nets. replayALog checks the markings and the net structure, then chooses one of four pipelines:
 * whether the net has groups decides flattening, and whether the log has lifecycle data decides
 * expansion. Each pipeline gets a replay result and transition mapping from getReplayResult,
 * converts the replay into a simulated log, analyses it into a TraceReplayCollection, projects it
 * back onto the original net where the net was expanded, registers connections on the context and
 * builds a PSENProvider. Failure anywhere ends in a null result with the plug-in's first future
 * result cancelled.
 */
package org.ralvovik.processprofiler3d.psen.plugins;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nl.tue.astar.AStarException;

import org.deckfour.uitopia.api.event.TaskListener;
import org.deckfour.xes.model.XLog;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.contexts.uitopia.annotations.UITopiaVariant;
import org.ralvovik.framework.connections.ConnectionCannotBeObtained;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.models.connections.petrinets.EvClassLogPetrinetConnection;
import org.ralvovik.models.connections.petrinets.PNRepResultAllRequiredParamConnection;
import org.ralvovik.models.connections.petrinets.PNRepResultConnection;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.plugins.connectionfactories.logpetrinet.TransEvClassMapping;
import org.ralvovik.plugins.petrinet.replayresult.PNRepResult;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.psen.ILogReplayer;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;
import org.ralvovik.processprofiler3d.psen.MyPNLogReplayer;
import org.ralvovik.processprofiler3d.psen.MyPOLogReplayer;
import org.ralvovik.processprofiler3d.psen.PSENProvider;
import org.ralvovik.processprofiler3d.psen.PetriNet1toManyMapping;
import org.ralvovik.processprofiler3d.psen.connections.PSENConnection;
import org.ralvovik.processprofiler3d.psen.connections.PSENLogReplayConnection;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.gui.MarkingWarningDialog;
import org.ralvovik.processprofiler3d.psen.gui.SlickerOptionPane;
import org.ralvovik.processprofiler3d.psen.replayanalysis.LogReplayAnalyser;
import org.ralvovik.processprofiler3d.psen.replayanalysis.LogReplayAnalysisResults;
import org.ralvovik.processprofiler3d.psen.replayanalysis.ReplayToLogConverter;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;

/**
 * Holds the plug-in entry point and its replay pipelines; getInitialMarking and getFinalMarking
 * are not defined here and come from the inherited base class.
 */
public class ModelComparison extends PP3DPluginBase {
	
	/**
	 * Returns the enriched net, the replay result and the converted log, in the order of
	 * returnLabels. Returns null after cancelling future result 0 when a marking is missing or
	 * empty, when the user cancels at the structure warning, or when the chosen pipeline fails.
	 */
	@Plugin(name = "Process Profiler 3D: Generate Performance Profile 1", 
			parameterLabels = { "Petri Net", "Event Log" },
			returnLabels = { "Performance Statistics Enriched Net", "Replay Results", "ConvertedLog" }, 
			returnTypes = { IPerformanceStatisticsEnrichedNet.class, PNRepResult.class, XLog.class },
			userAccessible = false,
			help = "This plug-in compares the differences between cohorts in a process log.")
	@UITopiaVariant(affiliation = "Example University", 
			       author = "Author One, Author Two", 
			       email = "author.one@university.example, author.two@university.example")
	public Object[] replayALog(final UIPluginContext context, Petrinet hierarchicalNet, XLog log) {
		// The analyser is built up front but used only later, to detect lifecycle data that
		// decides whether the net is expanded.
		LogAnalyser la = new LogAnalyser(log);
		Marking initMarking = getInitialMarking(context, hierarchicalNet);
		Marking finalMarking = getFinalMarking(context, hierarchicalNet);
		
		// The null checks come before the isEmpty checks so that a missing marking is reported
		// rather than causing a NullPointerException on isEmpty.
		if (initMarking == null) {
			SlickerOptionPane.showErrorMessage(context, "Initial Marking for petrinet could not be found or created! Cannot simulate replay.", "Error");
			System.out.println("Initial Marking for petrinet could not be found or created! Cannot simulate replay.");
			context.getFutureResult(0).cancel(true);
			return null;
		}
		
		if (finalMarking == null) {
			SlickerOptionPane.showErrorMessage(context, "Final Marking for petrinet could not be found or created! Cannot simulate replay.", "Error");
			System.out.println("Final Marking for petrinet could not be found or created! Cannot simulate replay.");
			context.getFutureResult(0).cancel(true);
			return null;
		}
		
		// An empty initial or final marking is rejected as well, because replay cannot run on it.
		if (initMarking.isEmpty()) {
			SlickerOptionPane.showErrorMessage(context, "Initial Marking for petrinet is empty! Cannot simulate replay.", "Error");
			System.out.println("Initial Marking for petrinet is empty! Cannot simulate replay.");
			context.getFutureResult(0).cancel(true);
			return null;
		}
		
		if (finalMarking.isEmpty()) {
			SlickerOptionPane.showErrorMessage(context, "Final Marking for petrinet is empty! Cannot simulate replay.", "Error");
			System.out.println("Final Marking for petrinet is empty! Cannot simulate replay.");
			context.getFutureResult(0).cancel(true);
			return null;
		}

		PetriNetDataSource pnds = new PetriNetDataSource(hierarchicalNet);

		// A non-compliant structure is not fatal: the user sees the problem list and only an
		// explicit CANCEL stops the plug-in; any other answer continues with the same net.
		ModelStructureChecker msc = new ModelStructureChecker(pnds);
		if (!msc.isStructureCompliant()) {
			JPanel listPane = GetErrorPanel(msc);
			
	        TaskListener.InteractionResult ir = context.showConfiguration("Error", listPane);
	        if (ir == TaskListener.InteractionResult.CANCEL) {
				context.getFutureResult(0).cancel(true);
				return null;
	        }
		}
		
		boolean bLogHasLifecycleData = la.HasLifecycleData();
		// Hierarchy means the net has at least one group; a net with no groups skips flattening.
		boolean bNetHasHierarchy = !hierarchicalNet.getGroups().isEmpty();
		Object[] results = null;
		
		if (bNetHasHierarchy) {
			//net has hierarchy assume flattening pipeline with optional expansion of lifecycle transitions		
			ModelFlattenLayer mfl = new ModelFlattenLayer(context, hierarchicalNet, initMarking, finalMarking);
			Petrinet pgflat = mfl.getNet();
			// The markings are replaced by those of the flattened net, because replay now runs on
			// pgflat rather than the original net.
			initMarking = mfl.getInitMarking();
			finalMarking = mfl.getFinalMarking();
			
			if (bLogHasLifecycleData) {
				//net has hierarcy, log has lifecycle data, assume flattening and expansion first
				ModelLifecycleExpansionLayer mlel = new ModelLifecycleExpansionLayer(context, pgflat, initMarking, finalMarking, log);
				Petrinet pgexp = mlel.getNet();
				PetriNet1toManyMapping map2 = mlel.getMapping();
				// The markings are replaced again for the expanded net; map2 is what later lets
				// results on pgexp be projected back onto pgflat.
				initMarking = mlel.getInitMarking();
				finalMarking = mlel.getFinalMarking();
				
				// Both the hierarchical and the flat net are passed so results can be attached to
				// each after projection.
				results = ReplayOnHierarchicalExpandedNet(context, hierarchicalNet, pgflat, pgexp, map2,initMarking, log);
				
			} else {
				//net has hierarchy, but no lifecycle data in log
				//assume flattening is all that is needed, no expansion
				results = ReplayOnHierarchicalNet(context, hierarchicalNet, pgflat, initMarking, log);
			}
			
		} else {
			//net has no hierarchy assume only optional model expansion
			//and only for lifecycle data in log
			if (bLogHasLifecycleData) {
				//net has no hierarchy and has lifecycle data in log, assume only network expansion
				ModelLifecycleExpansionLayer mlel = new ModelLifecycleExpansionLayer(context, hierarchicalNet, initMarking, finalMarking, log);
				// Here expansion is applied directly to the unflattened net, so map2 projects
				// straight back onto hierarchicalNet.
				Petrinet pgexp = mlel.getNet();
				PetriNet1toManyMapping map2 = mlel.getMapping();
				initMarking = mlel.getInitMarking();
				finalMarking = mlel.getFinalMarking();
				
				results = ReplayOnExpandedNet(context, hierarchicalNet, pgexp, map2, initMarking, log);
			} else {
				//net has no hierarchy and no lifecycle data in log
				//assume no change to base network required
				results = ReplayOnNet(context, hierarchicalNet, initMarking, log);				
			}
			
		}			

		// Pipelines return null without cancelling, so the cancellation and the alignment error
		// for every failing branch happen here.
		if (results == null) {
			SlickerOptionPane.showErrorMessage(context, "Alignment of log and petrinet failed!", "Error");
			context.getFutureResult(0).cancel(true);
		}
		
		return results;
	}
	
	/**
	 * Builds a vertical panel with a header, one "- " label per problem from the checker, a 5x30
	 * spacer and a continue question; the same problems are joined into a string that goes to the
	 * console only.
	 */
	private JPanel GetErrorPanel(ModelStructureChecker msc) {
		
		JPanel listPane = new JPanel();
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
		String errorMsg = "Petri net does not comply to structural requirements:";
		
		JLabel lbl = new JLabel(errorMsg);
		lbl.setSize(100, 500);
		listPane.add(lbl);
		
		// With an empty problem list the panel still shows the header and the question, and only
		// the header is printed.
		for(String sx : msc.problemList) {
			errorMsg = errorMsg + " \r\n" + sx;
			JLabel lblC = new JLabel("- " + sx);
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

	/**
	 * Simplest pipeline: replay, fixup, analysis and statistics all use the one unchanged net and
	 * a single PetriNetDataSource built from it.
	 */
	private Object[] ReplayOnNet(final UIPluginContext context, Petrinet hierarchicalNet, Marking initMarking, XLog log) {
		// net has no hierarchy and no lifecycle data - no flattening or expansion needed
		ReplayResultPackage rrp = getReplayResult(context, hierarchicalNet, log);
		if (rrp != null) {
			PetriNetDataSource pnds = new PetriNetDataSource(hierarchicalNet);
			ReplayToLogConverter rtlc = new ReplayToLogConverter(hierarchicalNet, initMarking, log, rrp.logReplayResult);
			// The log is converted first and then fixed up with the transition-to-event-class
			// mapping that came with the replay result.
			XLog rlog = rtlc.ConvertLogReplay();  //creates simulated event log from replay
			ReplayToLogConverter.fixupLog(rlog, rrp.trans2evMap, pnds);
			
			// The boolean argument is false in both unexpanded pipelines and true in both expanded
			// ones.
			LogReplayAnalyser replayAnalyser = new LogReplayAnalyser(pnds,false, initMarking, rlog);//creates TraceReplayCollection from replay
			LogReplayAnalysisResults lrar = replayAnalyser.AnalyseLogReplay(context);
			TraceReplayCollection provider2 = lrar.trc;
			
			// Links the original log, not the simulated one, to the net and the trace collection.
			PSENLogReplayConnection lrc = new PSENLogReplayConnection(hierarchicalNet,log,provider2);
			context.addConnection(lrc);
			
			// Statistics are computed from the simulated log rlog together with the trace
			// collection.
			PSENProvider provider=new PSENProvider(context, hierarchicalNet, rlog, provider2);
			
			IPerformanceStatisticsEnrichedNet psen = provider.getPSEnet();
			IPerformanceStatisticsEnrichedNet wten = provider.getWaitingTimeTree();
			// Both the statistics net and the waiting-time tree are required; if either is null,
			// the caller reports an alignment failure.
			if (psen == null || wten == null) {
				return null;
			}
			context.addConnection(new PSENConnection(psen,wten));

			System.out.println("PSEN value count: " + psen.getValueCount());
			System.out.println("WTEN value count: " + wten.getValueCount());

			// The slot order must match returnTypes in the plug-in annotation.
			Object[] objs=new Object[3];
			objs[0] = provider.getPSEnet();
			objs[1] = rrp.logReplayResult; 
			objs[2] = rlog;
			return objs;

		}
		return null;	
	}
	
	
	/**
	 * Replays on the lifecycle-expanded net and analyses there, then projects both the simulated
	 * log and the trace collection back onto the original net through map2, so statistics are
	 * reported on the net the user supplied.
	 */
	private Object[] ReplayOnExpandedNet(final UIPluginContext context, Petrinet hierarchicalNet, Petrinet pgexp, PetriNet1toManyMapping map2,  Marking initMarking, XLog log) {
		// net has no hierarchy, replay on the lifecycle-expanded net and project back
		ReplayResultPackage rrp = getReplayResult(context, pgexp, log);
		if (rrp != null) {
			
			PetriNetDataSource pnds = new PetriNetDataSource(pgexp);
			ReplayToLogConverter rtlc = new ReplayToLogConverter(pgexp, initMarking, log, rrp.logReplayResult);
			XLog rlog = rtlc.ConvertLogReplay();  //creates simulated event log from replay
			
			LogReplayAnalyser replayAnalyser = new LogReplayAnalyser(pnds,true, initMarking, rlog);//creates TraceReplayCollection from replay
			LogReplayAnalysisResults lrar = replayAnalyser.AnalyseLogReplay(context);
			TraceReplayCollection provider2 = lrar.trc;			
					
			// This connection keeps the unprojected trace collection attached to the expanded net.
			PSENLogReplayConnection lrc = new PSENLogReplayConnection(pgexp,log,provider2);
			context.addConnection(lrc);
			
			// Projection happens after analysis, so the analyser works on the expanded log; fixup
			// then runs on the projected log using map2 and the expanded data source.
			XLog prlog = ReplayToLogConverter.ProjectBack(rlog, map2);
			ReplayToLogConverter.fixupLog(prlog, rrp.trans2evMap, map2, pnds);
			// The projected collection is what the provider and the second connection use;
			// provider2 stays tied to pgexp only.
			TraceReplayCollection trc = provider2.ProjectBack(hierarchicalNet, map2, prlog);
			
			PSENLogReplayConnection lrc3 = new PSENLogReplayConnection(hierarchicalNet, log, trc);
			context.addConnection(lrc3);
			
			PSENProvider provider=new PSENProvider(context, hierarchicalNet, prlog, trc);
			
			IPerformanceStatisticsEnrichedNet psen = provider.getPSEnet();
			IPerformanceStatisticsEnrichedNet wten = provider.getWaitingTimeTree();
			if (psen == null || wten == null) {
				return null;
			}
			context.addConnection(new PSENConnection(psen,wten));

			System.out.println("PSEN value count: " + psen.getValueCount());
			System.out.println("WTEN value count: " + wten.getValueCount());

			Object[] objs=new Object[3];
			objs[0] = provider.getPSEnet();
			objs[1] = rrp.logReplayResult; 
			// The third output is the projected log, not the expanded simulated log.
			objs[2] = prlog;
			return objs;
		}
			
		return null;
	}
	
	/**
	 * Replays on the flattened net, but fixes up the log with the hierarchical data source while
	 * analysing with the flat one. The same trace collection is connected to both nets.
	 */
	private Object[] ReplayOnHierarchicalNet(final UIPluginContext context, Petrinet hierarchicalNet, Petrinet pgflat, Marking initMarking, XLog log) {
		// net had hierarchy but no lifecycle transitions - no expansion needed
		ReplayResultPackage rrp = getReplayResult(context, pgflat, log);
		if (rrp != null) {
			
			PetriNetDataSource pnds = new PetriNetDataSource(hierarchicalNet);
			PetriNetDataSource pndsFlat = new PetriNetDataSource(pgflat);
			ReplayToLogConverter rtlc = new ReplayToLogConverter(pgflat, initMarking, log, rrp.logReplayResult);
			XLog rlog = rtlc.ConvertLogReplay();  //creates simulated event log from replay
			ReplayToLogConverter.fixupLog(rlog, rrp.trans2evMap, pnds);
			
			LogReplayAnalyser replayAnalyser = new LogReplayAnalyser(pndsFlat,false, initMarking, rlog);//creates TraceReplayCollection from replay
			LogReplayAnalysisResults lrar = replayAnalyser.AnalyseLogReplay(context);
			TraceReplayCollection provider2 = lrar.trc;
			
			PSENLogReplayConnection lrc = new PSENLogReplayConnection(pgflat,log,provider2);
			context.addConnection(lrc);
			
			PSENLogReplayConnection lrc3 = new PSENLogReplayConnection(hierarchicalNet, log, provider2);
			context.addConnection(lrc3);
			
			// Runs on provider2 before it is handed to PSENProvider, so the provider receives the
			// collection after this call.
			provider2.addSubNetEvents(pnds);
			PSENProvider provider=new PSENProvider(context, hierarchicalNet, rlog, provider2);
			
			IPerformanceStatisticsEnrichedNet psen = provider.getPSEnet();
			IPerformanceStatisticsEnrichedNet wten = provider.getWaitingTimeTree();
			if (psen == null || wten == null) {
				return null;
			}
			context.addConnection(new PSENConnection(psen,wten));

			System.out.println("PSEN value count: " + psen.getValueCount());
			System.out.println("WTEN value count: " + wten.getValueCount());

			Object[] objs=new Object[3];
			objs[0] = provider.getPSEnet();
			objs[1] = rrp.logReplayResult; 
			objs[2] = rlog;
			return objs;

		}
		return null;
	}
	
	/**
	 * Two-level pipeline: replay and analysis run on the expanded net, and the result is projected
	 * once through map2 onto the flattened net. That flat-level collection is connected to both
	 * the flat and the hierarchical net before statistics are built on the hierarchical net.
	 */
	private Object[] ReplayOnHierarchicalExpandedNet(final UIPluginContext context, Petrinet hierarchicalNet, Petrinet pgflat, Petrinet pgexp, PetriNet1toManyMapping map2,  Marking initMarking, XLog log) {
		// net had hierarchy and lifecycle data - replay on the flattened and expanded net and project back
		ReplayResultPackage rrp = getReplayResult(context, pgexp, log);
		if (rrp != null) {
			
			PetriNetDataSource pnds = new PetriNetDataSource(pgexp);
			ReplayToLogConverter rtlc = new ReplayToLogConverter(pgexp, initMarking, log, rrp.logReplayResult);
			XLog rlog = rtlc.ConvertLogReplay();  //creates simulated event log from replay
			
			LogReplayAnalyser replayAnalyser = new LogReplayAnalyser(pnds,true, initMarking, rlog);//creates TraceReplayCollection from replay
			LogReplayAnalysisResults lrar = replayAnalyser.AnalyseLogReplay(context);
			TraceReplayCollection provider2 = lrar.trc;	
			
			PSENLogReplayConnection lrc = new PSENLogReplayConnection(pgexp,log,provider2);
			context.addConnection(lrc);
			
			XLog prlog = ReplayToLogConverter.ProjectBack(rlog, map2);
			ReplayToLogConverter.fixupLog(prlog, rrp.trans2evMap, map2, pnds);

			// The projection targets pgflat, not hierarchicalNet, because map2 came from expanding
			// the flattened net.
			TraceReplayCollection trc = provider2.ProjectBack(pgflat, map2, prlog);
			
			PSENLogReplayConnection lrc2 = new PSENLogReplayConnection(pgflat,log,trc);
			context.addConnection(lrc2);
			
			PSENLogReplayConnection lrc3 = new PSENLogReplayConnection(hierarchicalNet, log, trc);
			context.addConnection(lrc3);
			
			// A fresh data source for the hierarchical net is built only for this call; trc is
			// changed before the provider receives it.
			trc.addSubNetEvents(new PetriNetDataSource(hierarchicalNet));
			
			
			PSENProvider provider=new PSENProvider(context, hierarchicalNet, prlog, trc);
			
			IPerformanceStatisticsEnrichedNet psen = provider.getPSEnet();
			IPerformanceStatisticsEnrichedNet wten = provider.getWaitingTimeTree();
			if (psen == null || wten == null) {
				return null;
			}
			context.addConnection(new PSENConnection(psen,wten));

			System.out.println("PSEN value count: " + psen.getValueCount());
			System.out.println("WTEN value count: " + wten.getValueCount());

			Object[] objs=new Object[3];
			objs[0] = provider.getPSEnet();
			objs[1] = rrp.logReplayResult; 
			objs[2] = prlog;
			return objs;

		}
		return null;
	}

	/**
	 * Looks for a replay result in this order: a connection carrying both the result and the
	 * mapping, then a connection carrying only the result, then a new replay. A mapping still
	 * missing is looked up in an event-class connection. The package is returned only when both
	 * parts are non-null.
	 */
	private ReplayResultPackage getReplayResult(UIPluginContext context, Petrinet pgexp, XLog log) {
		ReplayResultPackage rrp = new ReplayResultPackage();
		
		//special check for accepting replay results from an incoming connection
		try {
			// A missing connection surfaces as an exception; catching every exception here just
			// means falling through to the next source.
			PNRepResultAllRequiredParamConnection conn = context.getConnectionManager()
					.getFirstConnection(PNRepResultAllRequiredParamConnection.class, context, pgexp, log);
			rrp.trans2evMap = (TransEvClassMapping)conn.getObjectWithRole("Trans2EventClassMapping");
			rrp.logReplayResult = (PNRepResult)conn.getObjectWithRole("PNReplayResult");
			System.out.println("Found replay connection.");				
			context.log("Found replay connectiond.");
		} catch (Exception exc) {
			System.out.println("Replay connection not found!");
		}
		
		// The second lookup runs only when the first produced no result; the null it receives is
		// returned unchanged if that lookup also fails.
		if (rrp.logReplayResult == null)
			rrp.logReplayResult = getReplayResultFromConnection(context, log, pgexp, rrp.logReplayResult);
		
		//if a replay result couldn't be found it will be created from scratch
		if (rrp.logReplayResult == null) {		
			boolean bUsePOReplay = false;			
			// Partial-order alignment is offered only when available; dialog answer 0 selects it,
			// and every other answer uses the Petri-net replayer.
			if(MyPOLogReplayer.IsPartialOrderAvailable(context)) {
				MarkingWarningDialog mwd = new MarkingWarningDialog("Would you like to use partial order alignment?","Use Partial Order Alignment?");
				int n = mwd.ShowDialog(context);
				if (n == 0)
					bUsePOReplay = true;
			} 
			
			if (bUsePOReplay) {
				MyPOLogReplayer replayer = new MyPOLogReplayer();
				// A replay exception is only printed, leaving the result null so that the method
				// returns null.
				try {
					rrp.logReplayResult = ReplayLog(context, log, pgexp, replayer);
					rrp.trans2evMap = replayer.getMapping();
				} catch (Exception ex) {
					System.out.println("Could not finish replay!");
				}
			} else {		
				MyPNLogReplayer replayer = new MyPNLogReplayer();
				try {
					rrp.logReplayResult = ReplayLog(context, log, pgexp, replayer);
					rrp.trans2evMap = replayer.getMapping();
				} catch (Exception ex) {
					System.out.println("Could not finish replay!");
				}
			}
		}
		
		// Runs when no mapping arrived with the result, for example after the result-only
		// connection. On failure the error dialog is shown and the method goes on to return null.
		if (rrp.trans2evMap == null) {
			try {
				EvClassLogPetrinetConnection evmapconn = context.getConnectionManager()
						.getFirstConnection(EvClassLogPetrinetConnection.class, context, pgexp, log);
				rrp.trans2evMap = (TransEvClassMapping)evmapconn.getObjectWithRole("Trans2EvClassMapping");
				
			} catch (Exception e) {
				SlickerOptionPane.showErrorMessage(context, "No mapping can be constructed between the net and the log.", "Error");
			}
		}		
		
		if (rrp.logReplayResult != null && rrp.trans2evMap != null)
			return rrp;
		
		return null;
	}

	/**
	 * Returns the logReplayResult argument unchanged when no PNRepResultConnection exists or
	 * reading it fails, so a null argument yields null.
	 */
	private PNRepResult getReplayResultFromConnection(UIPluginContext context,
			XLog log, Petrinet pgexp, PNRepResult logReplayResult) {
		try {
			PNRepResultConnection conn = context.getConnectionManager().getFirstConnection(PNRepResultConnection.class, context, pgexp, log);
			logReplayResult = (PNRepResult)conn.getObjectWithRole("PNReplayResult");
			System.out.println("Found replay connection.");				
			context.log("Found replay connectiond.");
		} catch (Exception exc) {
			System.out.println("Replay connection not found!");
		}		
		return logReplayResult;
	}
	
	/**
	 * Wraps one replayer call with progress messages to the console and the context log.
	 * Exceptions are not caught here and go to getReplayResult.
	 */
	private PNRepResult ReplayLog(UIPluginContext context, XLog log, Petrinet pgexp, ILogReplayer replayer) throws ConnectionCannotBeObtained, AStarException {
		
		System.out.println("Starting replay");
		context.log("Starting replay...");
		PNRepResult logReplayResult = replayer.replayLog(context, pgexp, log);
		System.out.println("Replay completed.");
		context.log("Replay completed.");
		return logReplayResult; 
	}

}
