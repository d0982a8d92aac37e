/*
 * Shows a performance-enriched Petri net in 3D. threeDeeMe gets the net's initial marking from the
 * base class and passes it to the performance visualiser, together with the net, layout, log, both
 * enriched nets and the replay collection from the input. It then sets up the panel, scene,
 * camera, initializer interaction and watcher thread in the same way as the other 3D views. Two
 * private helpers resolve inputs from the running context. One picks a Petri net resource that
 * fits both enriched nets, asking the user when several fit; the other reads the waiting-time
 * enriched net from the first PSEN connection of a given net.
 */
package org.ralvovik.processprofiler3d.compviz.plugins.visualisers;

import java.util.Vector;

import javax.swing.JComponent;

import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.contexts.uitopia.annotations.Visualizer;
import org.ralvovik.contexts.uitopia.model.ProMResource;
import org.ralvovik.framework.connections.ConnectionCannotBeObtained;
import org.ralvovik.framework.plugin.ProMCanceller;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.framework.plugin.annotations.PluginVariant;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.PP3DAppModelPerformanceVisualiser;
import org.ralvovik.processprofiler3d.compviz.plugins.data.ModelPSENViz;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglPSENVisualizationScene;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.PP3DApplicationInitializer;
import org.ralvovik.processprofiler3d.psen.connections.PSENConnection;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.gui.SlickerOptionPane;
import org.ralvovik.processprofiler3d.psen.plugins.PP3DPluginBase;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.WatcherThread;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

@Plugin(
		name = "Process Profiler 3D: Visualize Performance Profile",
		parameterLabels = {"Petrinet Graph" , "canceller"},
		returnLabels = { "3D Model Visualisation" },
		returnTypes = { JComponent.class },
		userAccessible = true,
		help = "This plug-in visualizes the differences between different event log cohorts on a process model"
)
@Visualizer
public class ThreeDeePSENViz extends PP3DPluginBase {

	@PluginVariant(
			requiredParameterLabels = { 0, 1}
	)
	public JComponent threeDeeMe(final UIPluginContext context, ModelPSENViz mviz, ProMCanceller canceller) {
		JoglPanel panel = new JoglPanel();

		if(panel.isContextInitialized())
		{
			JoglScene scene = new JoglPSENVisualizationScene();
			scene.setBackgroundColor(0.3f, 0.5f, 0.7f);

			// The marking is passed on exactly as returned, with none of the null or empty checks
			// that the replay view applies.
			Marking initMarking = getInitialMarking(context, mviz.pnet);
			PP3DAppModelPerformanceVisualiser app = new PP3DAppModelPerformanceVisualiser(
					mviz.pnet, mviz.layoutConn,
					mviz.log, initMarking,
					mviz.psen, mviz.wten, mviz.trc);
			
			panel.setCamera(app.InitCamera(panel));
			panel.setScene(scene);
			panel.getInteractionManager().addInteraction(new PP3DApplicationInitializer(panel,app));

			WatcherThread wthread = new WatcherThread(panel, canceller);
			wthread.start();

			// The label is set only on the success path; the else branch cancels the same result
			// instead.
			context.getFutureResult(0).setLabel("3D Visualization");

			return panel;
		}
		else
		{
			//Context could not be initialized, force termination.
			context.getFutureResult(0).cancel(true);
			return null;
		}
	}


	// Scans every resource in the global resource manager and keeps those whose instance is a
	// Petri net accepted by fitsPetrinet on both enriched nets. Exactly one match is returned
	// directly; two or more open a selection dialog with the first one preselected; no match, or a
	// dismissed dialog, yields null.
	private Petrinet getPetrinetFor(UIPluginContext context, IPerformanceStatisticsEnrichedNet psen, IPerformanceStatisticsEnrichedNet wten)
	{
		//We "Have" to pull the petrinets and their corresponding data ourselves.
		Vector<ProMResource<?>> lst = new Vector<ProMResource<?>>();
		for(ProMResource<?> pr : context.getGlobalContext().getResourceManager().getAllResources())
		{
			if(pr.getInstance() instanceof Petrinet)
			{
				Petrinet pnet = (Petrinet)pr.getInstance();
				// Both enriched nets must accept the candidate; a net that fits only one of them
				// is dropped.
				if(psen.fitsPetrinet(pnet) && wten.fitsPetrinet(pnet))
					lst.add(pr);
			}
		}

		if(lst.size() == 1)
		{
			return (Petrinet)lst.get(0).getInstance();
		}
		else
		{
			if(lst.size() > 0)
			{
				//more than one fitting net, let the user choose.
				Object[] strs = new Object[lst.size()];
				int i = 0;
				for(ProMResource<?> pr : lst)
				{
					strs[i] = pr;
					i++;
				}
				// The dialog's options are the resource objects themselves, so the chosen one can
				// be cast back to ProMResource to reach its net.
				Object choice = 
						SlickerOptionPane.showInputDialog(				
								null, 
								"Please choose a petri net to visualize the PSEN on.",
								"Choose Petri Net", 3, 
								null, strs, strs[0]);
				if(choice == null)
				{
					return null;
				}
				return (Petrinet)((ProMResource<?>)choice).getInstance();
			}
			else
			{
				return null;
			}
		}
	}
	
	// Returns the waiting-time enriched net from the first PSENConnection attached to psen. When
	// no such connection exists or any other exception is thrown, a message is printed and null is
	// returned.
	private IPerformanceStatisticsEnrichedNet getWaitingTimeInfo(UIPluginContext context , IPerformanceStatisticsEnrichedNet psen)
	{
		PSENConnection pConn = null;
		try
		{
			pConn = context.getConnectionManager()
					.getFirstConnection(PSENConnection.class, context, psen);
			
			return pConn.getWaitingTimeEnrichedNet();
		} 
		catch (ConnectionCannotBeObtained exc)
		{
			//pConn is null, leave as is, return null as well.
			System.out.println("ThreeDeePSENViz: cannot find waiting time info!");
		}
		catch(Exception ex)
		{
			// This broad catch also covers a failure inside getWaitingTimeEnrichedNet, so callers
			// get null in that case too.
			System.out.println("ThreeDeePSENViz: issue with waiting time info!");
		}
		return null;
	}
}
