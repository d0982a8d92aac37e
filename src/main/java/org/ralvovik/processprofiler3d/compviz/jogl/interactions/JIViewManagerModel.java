/*
 * Extends the view manager for model scenes with key toggles for floating labels, grid visibility
 * and expansion of sub nets belonging to selected elements. The map keeps one JISubNetInterpolate
 * per sub net, created on its first toggle and reused afterwards. Entering or leaving VR rescales
 * the Petri net root and the camera position and look-at by the same factor, so the view relative
 * to the net is unchanged.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.HashMap;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.input.PP3DKeyBindings;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOGrid;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglModelScene;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.interactions.JICameraBase;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;

/**
 * Handles basic view interactions such as the "reset" and "switch camera".
 *
 */
public class JIViewManagerModel extends JIViewManager {

    /**
     * Kept with its model type because the inherited scene field is a plain JoglScene, and the VR
     * handlers need getPetriNet.
     */
    protected JoglModelScene modelScene;

    /**
     * map for storage of whether a transition is displayed in expanded (sub process displayed) or collapsed (no sub
     * process displayed) state.
     */
    protected HashMap<JSOSubNet, JISubNetInterpolate> map = new HashMap<JSOSubNet, JISubNetInterpolate>();

    public JIViewManagerModel(JoglInteractionManager iman, JoglModelScene scene, JSOGraphicalUserInterface gui) {
        super(iman, scene, gui);
        this.modelScene = scene;
    }

    @Override
    public boolean keyPressed(JoglInputKeyEvent evt) {

        // Each binding is tested separately and all of them set bUpdateScene, so the scene is
        // redrawn after any toggle.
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

        if (evt.getKeyCode() == PP3DKeyBindings.ToggleSubprocess) {
            JISelectModelElement jsme = (JISelectModelElement) iman.findInteraction(JISelectModelElement.class);
            if (jsme != null) {
                // Toggles every sub net whose parent is in the current selection, at speed 0.02.
                // This expects a JSOPetriNet in the scene, and root nets without a parent are
                // skipped.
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
     * Reports only the first grid found and returns "None" when the scene has no grid.
     */
    public String getGridState() {
        JSOGrid grid = (JSOGrid) scene.findSceneObject(JSOGrid.class);
        if (grid != null) {
            if (grid.getVisible())
                return "On";
            else
                return "Off";
        }

        return "None";
    }

    public String getFloatingLabelState() {
        JIFloatingLabels jifl = (JIFloatingLabels) iman.findInteraction(JIFloatingLabels.class);
        if (jifl != null) {
            return "On";
        }
        return "Off";
    }

    public boolean getShowFloatingLabels() {
        JIFloatingLabels jifl = (JIFloatingLabels) iman.findInteraction(JIFloatingLabels.class);
        if (jifl != null) {
            return true;
        }
        return false;
    }

    /**
     * Floating labels count as on exactly while a JIFloatingLabels interaction is registered.
     * Turning them off removes and disposes it, and turning them on builds a new one for the
     * scene's Petri net.
     */
    public void SwitchFloatingLabels() {
        JIFloatingLabels jifl = (JIFloatingLabels) iman.findInteraction(JIFloatingLabels.class);
        if (jifl != null) {
            iman.removeInteraction(jifl);
            jifl.Dispose();
        } else {
            JSOPetriNet pnet = (JSOPetriNet) scene.findSceneObject(JSOPetriNet.class);
            jifl = new JIFloatingLabels(iman, scene, gui, pnet);
            iman.addInteraction(jifl);
        }
    }

    public void SwitchGrid() {
        Vector<JSOGrid> grids = scene.findSceneObjects(JSOGrid.class);
        // Each grid flips its own visibility, so grids that started in different states stay
        // different.
        for (JSOGrid grid : grids) {
            grid.setVisible(!grid.getVisible());
        }
    }

    /**
     * The first toggle creates, registers and stores an interpolator aimed at 1.0 (expanded).
     * Later toggles flip the target between 0 and 1 based on the target rather than the current
     * factor, so toggling mid-animation reverses the direction. The speed is applied on every
     * call.
     */
    public void ToggleSubNet(JSOSubNet snet, float speed) {

        if (map.containsKey(snet)) {
            JISubNetInterpolate sni = map.get(snet);
            if (sni.getTargetFactor() == 0.0f) {
                sni.SetTarget(1.0f);
            } else {
                sni.SetTarget(0.0f);
            }
            sni.SetSpeed(speed);
        } else {
            JISubNetInterpolate sni = new JISubNetInterpolate(iman, snet);
            iman.addInteraction(sni);
            sni.SetTarget(1.0f);
            sni.SetSpeed(speed);
            map.put(snet, sni);
        }
    }

    /**
     * Returns true as soon as the target is nonzero, even while the expansion is still animating,
     * and false for sub nets never toggled.
     */
    public boolean IsSubNetExpanded(JSOSubNet snet) {
        if (map.containsKey(snet)) {
            JISubNetInterpolate sni = map.get(snet);
            if (sni.getTargetFactor() == 0.0f) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void OnVRModeActivated(){
        JICameraBase camInteraction = getCameraInteraction();

        JoglCamera c = camInteraction.getCamera();

        // The net root is scaled by vrScale and the camera position and look-at are multiplied by
        // the same factor. For example, a factor of 0.01 moves position (0, 500, 1000) to (0, 5,
        // 10), keeping the net framed the same way.
        modelScene.getPetriNet().getRootSubNet().setScale(JIOpenVR.vrScale);

        JoglVectord3 cpos = JoglVectord3.Multiply(c.GetPosition(), JIOpenVR.vrScale);
        JoglVectord3 clookat = JoglVectord3.Multiply(c.GetLookAt(), JIOpenVR.vrScale);
        c.SetPosition(cpos);
        c.SetLookAt(clookat);

        SwitchCameraMode(3);
    }

    @Override
    public void OnVRModeDeactivated(){
        JICameraBase camInteraction = getCameraInteraction();

        JoglCamera c = camInteraction.getCamera();

        // Undoes the activation scaling by resetting the root scale to 1.0 and dividing the camera
        // vectors by vrScale, then cycles out of VR into Free.
        modelScene.getPetriNet().getRootSubNet().setScale(1.0);

        JoglVectord3 cpos = JoglVectord3.Multiply(c.GetPosition(), (1.0/JIOpenVR.vrScale));
        JoglVectord3 clookat = JoglVectord3.Multiply(c.GetLookAt(), (1.0/JIOpenVR.vrScale));
        c.SetPosition(cpos);
        c.SetLookAt(clookat);
        SwitchCameraMode();
    }
}
