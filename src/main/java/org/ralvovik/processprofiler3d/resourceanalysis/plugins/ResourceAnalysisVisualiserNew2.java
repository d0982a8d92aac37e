/*
 * Registers a user-accessible visualizer that takes a frequency tree as its only parameter and
 * returns a Jogl panel showing it through PP3DAppResourceVisualiser2. The panel gets a fresh scene
 * and a camera from the app, and an initializer interaction holding the panel and the app is
 * registered with the panel's interaction manager. The steps are the same as in
 * ResourceAnalysisVisualiserNew apart from the app class.
 */
package org.ralvovik.processprofiler3d.resourceanalysis.plugins;

import javax.swing.JComponent;

import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.contexts.uitopia.annotations.UITopiaVariant;
import org.ralvovik.contexts.uitopia.annotations.Visualizer;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.framework.plugin.annotations.PluginVariant;
import org.ralvovik.processprofiler3d.compviz.PP3DAppResourceVisualiser2;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.PP3DApplicationInitializer;
import org.ralvovik.processprofiler3d.resourceanalysis.statics.FrequencyTree;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

@Plugin(
        name = "Process Profiler 3D: Mining Resource Patterns from Event Log v2",
        returnLabels = "3D Resource Wheel Visualisation",
        parameterLabels = "Frequency Tree",
        returnTypes = JComponent.class,
        userAccessible = true,
        help = "This plug-in mines the resource behaviour patterns from an event log.")
@Visualizer
public class ResourceAnalysisVisualiserNew2 {
    
    @UITopiaVariant(
            affiliation = "Example Institute", 
            author = "Sam Demo", 
            email = "sam.demo@mail.example")
    @PluginVariant(requiredParameterLabels = { 0 })
    public JComponent Visualizer(UIPluginContext context, FrequencyTree result) {
        PP3DAppResourceVisualiser2 app = new PP3DAppResourceVisualiser2(result);

        JoglScene scene = new JoglScene();
        
        JoglPanel panel = new JoglPanel();
        panel.setScene(scene);

        // Needs the panel, so the panel is created and given its scene first.
        JoglCamera cam = app.InitCamera(panel);
        panel.setCamera(cam);

        // The initializer receives the same panel and app the camera came from.
        panel.getInteractionManager().addInteraction(new PP3DApplicationInitializer(panel, app));

        return panel;
    }
}
