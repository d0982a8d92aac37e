/*
 * Wraps one native controller-state structure for queries. The pressed and touched button masks
 * are turned into bit sets once, in the constructor, and each button query tests the bit at that
 * button's id. The axis getters read the structure's rAxis entries on every call.
 */
package org.ralvovik.processprofiler3d.compviz.vr;

import java.util.BitSet;

import org.ralvovik.processprofiler3d.compviz.vr.jna.OpenVRInterop;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRControllerState;
import org.ralvovik.visualisation3d.maths.JoglVectord2;

public class HzdVRControllerState {

    private VRControllerState myVcs;
    private BitSet pressed;
    private BitSet touched;

    public HzdVRControllerState(VRControllerState vcs){
        myVcs = vcs;
        // Converted here rather than per query, so each button test is a single BitSet lookup.
        pressed = vcs.toBitSet(vcs.ulButtonPressed);
        touched = vcs.toBitSet(vcs.ulButtonTouched);
    }

    public JoglVectord2 getTouchpadPos(){
        // Axis slot 0 is read for the touchpad and slot 1 for the trigger. Both components are
        // returned even where only one may carry data.
        return new JoglVectord2(myVcs.rAxis[0].x, myVcs.rAxis[0].y);
    }

    public JoglVectord2 getTriggerPos(){
        return new JoglVectord2(myVcs.rAxis[1].x, myVcs.rAxis[1].y);
    }

    public boolean IsAppMenuTouched(){
        return touched.get(OpenVRInterop.EVRButtonId.EVRButtonId_k_EButton_ApplicationMenu);
    }

    public boolean IsGripTouched(){
        return touched.get(OpenVRInterop.EVRButtonId.EVRButtonId_k_EButton_Grip);
    }

    public boolean IsTouchpadTouched(){
        return touched.get(OpenVRInterop.EVRButtonId.EVRButtonId_k_EButton_SteamVR_Touchpad);
    }

    public boolean IsTriggerTouched(){
        return touched.get(OpenVRInterop.EVRButtonId.EVRButtonId_k_EButton_SteamVR_Trigger);
    }

    public boolean IsAppMenuPressed(){
        return pressed.get(OpenVRInterop.EVRButtonId.EVRButtonId_k_EButton_ApplicationMenu);
    }

    public boolean IsGripPressed(){
        return pressed.get(OpenVRInterop.EVRButtonId.EVRButtonId_k_EButton_Grip);
    }

    public boolean IsTouchpadPressed(){
        return pressed.get(OpenVRInterop.EVRButtonId.EVRButtonId_k_EButton_SteamVR_Touchpad);
    }

    public boolean IsTriggerPressed(){
        return pressed.get(OpenVRInterop.EVRButtonId.EVRButtonId_k_EButton_SteamVR_Trigger);
    }


}
