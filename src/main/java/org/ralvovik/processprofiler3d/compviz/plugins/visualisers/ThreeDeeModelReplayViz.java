/*
 * Builds a 3D replay view of a log on a Petri net. threeDeeMe first requires a non-empty initial
 * marking, then obtains a trace replay collection. If the log passes the alignment check, the
 * collection is generated directly; if that step is skipped or fails, the replay analysis already
 * connected to the net and log is used instead. With a collection in hand, it assembles a
 * JoglPanel with a replay scene, a camera and an initializer interaction around the replay
 * visualiser, starts a watcher thread with the canceller and returns the panel. Each failure path
 * cancels the first future result and returns null.
 */
package org.ralvovik.processprofiler3d.compviz.plugins.visualisers;

import javax.swing.JComponent;

import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.contexts.uitopia.annotations.Visualizer;
import org.ralvovik.framework.connections.ConnectionCannotBeObtained;
import org.ralvovik.framework.plugin.ProMCanceller;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.framework.plugin.annotations.PluginVariant;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.PP3DAppModelReplayVisualiser;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.compviz.plugins.data.ModelReplayViz;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglModelReplayScene;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.PP3DApplicationInitializer;
import org.ralvovik.processprofiler3d.psen.AlignedLog;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;
import org.ralvovik.processprofiler3d.psen.connections.PSENLogReplayConnection;
import org.ralvovik.processprofiler3d.psen.gui.SlickerOptionPane;
import org.ralvovik.processprofiler3d.psen.plugins.ModelComparison3;
import org.ralvovik.processprofiler3d.psen.plugins.PP3DPluginBase;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayCollection;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.WatcherThread;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

@Plugin(
		name = "Process Profiler 3D: Visualize Replay",
		parameterLabels = {"Petri Net", "canceller" },
		returnLabels = { "3D Model Visualisation" },
		returnTypes = { JComponent.class },
		userAccessible = true,
		help = "This plug-in visualizes event log replays on a process model in 3D."
)
@Visualizer
public class ThreeDeeModelReplayViz extends PP3DPluginBase{
	@PluginVariant(
			requiredParameterLabels = { 0, 1}
			)
	public JComponent threeDeeMe(final UIPluginContext context, ModelReplayViz mviz, ProMCanceller canceller) {
		// With no marking to start from, no token flow can be replayed, so a null or empty result
		// stops the plugin before any costly analysis.
		Marking initMarking = getInitialMarking(context, mviz.pnet);
		if(initMarking == null)
		{
			SlickerOptionPane.showErrorMessage(context, "Initial Marking for petrinet could not be found or created! Cannot simulate replay.", "Error");
			System.out.println("Initial Marking for petrinet could not be found or created! Cannot simulate replay.");
			// Cancelling future result 0 marks the plugin's single output as abandoned, so the
			// null return is not taken as a finished visualisation.
			context.getFutureResult(0).cancel(true);
			return null;
		}
		if(initMarking.isEmpty())
		{
			SlickerOptionPane.showErrorMessage(context, "Initial Marking for petrinet is empty! Cannot simulate replay.", "Error");
			System.out.println("Initial Marking for petrinet is empty! Cannot simulate replay.");
			context.getFutureResult(0).cancel(true);
			return null;
		}

		TraceReplayCollection trc = null;
		// The analyser wraps the log here only so the alignment check can inspect it; an unaligned
		// log skips generation and goes straight to the connection lookup.
		LogAnalyser la = new LogAnalyser(mviz.mylog);
		if(AlignedLog.CheckLogIsAligned(la))
		{
			//this may take some time...
			try
			{
				trc = ModelComparison3.GenerateTraceReplayCollection(context, new PetriNetDataSource(mviz.pnet), initMarking, mviz.mylog);

			} catch (Exception ex)
			{ 
				// Any failure during generation is swallowed and reset to null, so the connection
				// fallback below is tried instead of aborting.
				trc = null;
				System.out.println("Could not create trace replay collection from log!");
			}
		}
		if(trc == null)
		{
			// Fallback path: reuse a replay analysis that is already linked to both this net and
			// this log.
			trc = getTraceReplayCollection(context,mviz);
		}

		if(trc != null)
		{
			// If the GL context does not come up, execution falls through to the cancel at the end
			// without showing a dialog, unlike the case of a missing collection.
			JoglPanel panel = new JoglPanel();

			if(panel.isContextInitialized())
			{
				JoglScene scene = new JoglModelReplayScene();
				scene.setBackgroundColor(0.3f, 0.5f, 0.7f);

				// The visualiser receives the marking and replay collection checked above, plus
				// the layout, log and both enriched nets carried by the input.
				PP3DAppModelReplayVisualiser app = new PP3DAppModelReplayVisualiser(mviz.pnet, mviz.layoutConn, trc, initMarking, mviz.mylog, mviz.psen, mviz.wten);
				
				panel.setCamera(app.InitCamera(panel));
				panel.setScene(scene);
				panel.getInteractionManager().addInteraction(new PP3DApplicationInitializer(panel,app));
				
				// The watcher thread is started before the panel is returned, so it runs alongside
				// the view from the start.
				WatcherThread wthread = new WatcherThread(panel, canceller);
				wthread.start();
				return panel;
			}
		}
		else
		{
			SlickerOptionPane.showErrorMessage(context, "Could not obtain a trace replay collection! Cannot simulate replay.", "Error");
			System.out.println("Could not obtain a trace replay collection! Cannot simulate replay.");
		}

		//problem occurred, cancel the result.
		context.getFutureResult(0).cancel(true);
		return null;
	}
	
	// Looks up a replay analysis already attached to the net and the log; returns null when no such
	// connection exists.
	private TraceReplayCollection getTraceReplayCollection(UIPluginContext context, ModelReplayViz mviz)
	{
		TraceReplayCollection trc = null;
		PSENLogReplayConnection lrc = null;
		try
		{
			// getFirstConnection reports absence by throwing ConnectionCannotBeObtained, which is
			// caught below to leave the result null; the connection must link both the net and the
			// log.
			lrc = context.getConnectionManager()
					.getFirstConnection(PSENLogReplayConnection.class, context, mviz.pnet, mviz.mylog);
			// The cast requires that the object stored under the replay-analyser role is a
			// TraceReplayCollection.
			trc = (TraceReplayCollection)lrc.getObjectWithRole(PSENLogReplayConnection.REPLAYANALYSER);
		} catch(ConnectionCannotBeObtained ex)
		{
			//no replay connection, leave trc null.
			System.out.println("ThreeDeeModelReplay: cannot find replay connection!");
		}

		return trc;
	}
}
