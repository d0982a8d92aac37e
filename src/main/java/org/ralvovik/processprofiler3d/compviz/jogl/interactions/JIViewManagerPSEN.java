/*
 * Extends the model view manager with a key that opens or closes the info panel of the PSEN
 * selection interaction. keyPressed replaces the parent's handler entirely, repeating its camera,
 * label, grid and sub net checks and adding the info panel check.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import org.ralvovik.processprofiler3d.compviz.jogl.input.PP3DKeyBindings;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdge;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisMagnetLineBase;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglModelScene;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * Handles basic view interactions such as the "reset" and "switch camera".
 *
 */
public class JIViewManagerPSEN extends JIViewManagerModel {


    public JIViewManagerPSEN(JoglInteractionManager iman, JoglModelScene scene, JSOGraphicalUserInterface gui) {
        super(iman, scene, gui);
    }

    @Override
    public boolean keyPressed(JoglInputKeyEvent evt) {

        if (evt.getKeyCode() == PP3DKeyBindings.SwitchCameraMode) {
            SwitchCameraMode();
            bUpdateScene = true;
        }

        if (evt.getKeyCode() == PP3DKeyBindings.ToggleFloatingLabels) {
            SwitchFloatingLabels();
            bUpdateScene = true;
        }

        if (evt.getKeyCode() == PP3DKeyBindings.ToggleGrid) {
            SwitchGrid();
            bUpdateScene = true;
        }

        // Unlike the other keys, bUpdateScene is not set here; ToggleInfoPanel sets it, and only
        // when the selection interaction exists.
        if (evt.getKeyCode() == PP3DKeyBindings.ToggleInfoPanel) {
            ToggleInfoPanel();
        }

        if (evt.getKeyCode() == PP3DKeyBindings.ToggleSubprocess) {
            JISelectModelElement jsme = (JISelectModelElement) iman.findInteraction(JISelectModelElement.class);
            if (jsme != null) {
                for (JSOSubNet snet : ((JSOPetriNet) scene.findSceneObject(JSOPetriNet.class)).getAllSubNets()) {
                    if (snet.getParent() != null) {
                        if (jsme.getSelection().contains(snet.getParent())) {
                            ToggleSubNet(snet, 0.02f);
                        }
                    }
                }
                bUpdateScene = true;
            }
        }

        return false;
    }

    /**
     * An open panel is closed. Otherwise OpenInfoPanel is called for each selected transition,
     * edge or magnet line, and other selected element types are ignored. Nothing happens without a
     * registered JIPSENSelectModelElement.
     */
    private void ToggleInfoPanel() {
        JIPSENSelectModelElement psme = (JIPSENSelectModelElement) iman.findInteraction(JIPSENSelectModelElement.class);
        if (psme != null) {
            if (psme.getInfoPanel() != null) {
                psme.CloseExistingInfoPanel();
            } else {
                for (JoglSceneObject so : psme.getSelection().getElements()) {
                    if (so instanceof JSOPnTransition) {
                        psme.OpenInfoPanel((JSOPnTransition)so);
                    } else if (so instanceof JSOPnEdge) {
                        psme.OpenInfoPanel((JSOPnEdge)so);
                    } else if (so instanceof  JSODataVisMagnetLineBase){
                        psme.OpenInfoPanel((JSODataVisMagnetLineBase)so);
                    }
                }
            }
            bUpdateScene = true;
        }
    }
}
