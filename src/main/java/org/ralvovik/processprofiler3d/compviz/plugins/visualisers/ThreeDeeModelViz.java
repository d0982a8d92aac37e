/*
 * Offers two visualiser variants that show a Petri net in 3D without replay data. One takes a
 * prepared ModelViz that carries its net and layout connection; the other takes a bare Petri net
 * and looks up its graph layout through the base class. Both then build the same view: a JoglPanel
 * with a model scene, a camera from the model visualiser, an initializer interaction and a watcher
 * thread given the canceller. They label the first future result and return the panel, or cancel
 * that result and return null when the GL context is not initialized.
 */
package org.ralvovik.processprofiler3d.compviz.plugins.visualisers;

import javax.swing.JComponent;

import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.contexts.uitopia.annotations.Visualizer;
import org.ralvovik.framework.plugin.ProMCanceller;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.framework.plugin.annotations.PluginVariant;
import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.processprofiler3d.compviz.PP3DAppModelVisualiser;
import org.ralvovik.processprofiler3d.compviz.plugins.data.ModelViz;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglModelScene;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.PP3DApplicationInitializer;
import org.ralvovik.processprofiler3d.psen.plugins.PP3DPluginBase;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.WatcherThread;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class ThreeDeeModelViz extends PP3DPluginBase {

	@Plugin(
			name = "Process Profiler 3D: Visualize Model",
			parameterLabels = {"ModelViz", "canceller" },
			returnLabels = { "3D Model Visualisation" },
			returnTypes = { JComponent.class },
			userAccessible = true,
			help = "This plug-in visualizes a process model in 3D."
	)
	@Visualizer
	@PluginVariant(
			requiredParameterLabels = { 0, 1}
			)
	public JComponent visualise(final UIPluginContext context, ModelViz mviz, ProMCanceller canceller) {
		JoglPanel panel = new JoglPanel();

		// Everything below depends on a working GL context, so the context is checked before any
		// scene or app object is created.
		if(panel.isContextInitialized())
		{
			JoglScene scene = new JoglModelScene();
			scene.setBackgroundColor(0.3f, 0.5f, 0.7f);

			PP3DAppModelVisualiser app = new PP3DAppModelVisualiser(mviz.pnet, mviz.layoutConn);
			
			panel.setCamera(app.InitCamera(panel));
			panel.setScene(scene);
			panel.getInteractionManager().addInteraction(new PP3DApplicationInitializer(panel,app));
			
			WatcherThread wthread = new WatcherThread(panel, canceller);
			wthread.start();

			// The label names the output produced by this run; it is set only on success, because
			// the failure branch cancels the result instead.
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

	@PluginVariant(
			requiredParameterLabels = { 0, 1}
			)
	public JComponent visualise(final UIPluginContext context, Petrinet pnet, ProMCanceller canceller) {
		// The layout is fetched before the panel exists, so the lookup runs even when the GL
		// context later fails to initialize.
		GraphLayoutConnection layoutConn = getGraphLayoutFor(context, pnet);

		JoglPanel panel = new JoglPanel();

		if(panel.isContextInitialized())
		{
			JoglScene scene = new JoglModelScene();
			scene.setBackgroundColor(0.3f, 0.5f, 0.7f);

			// From here on the steps mirror the ModelViz variant, using the looked-up layout in
			// place of the one that variant reads from its input.
			PP3DAppModelVisualiser app = new PP3DAppModelVisualiser(pnet, layoutConn);
			
			panel.setCamera(app.InitCamera(panel));
			panel.setScene(scene);
			panel.getInteractionManager().addInteraction(new PP3DApplicationInitializer(panel,app));
			
			WatcherThread wthread = new WatcherThread(panel, canceller);
			wthread.start();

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
}
