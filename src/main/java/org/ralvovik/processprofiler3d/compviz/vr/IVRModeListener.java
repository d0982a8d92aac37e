/*
 * Callback pair notified when VR mode is switched on or off.
 */
package org.ralvovik.processprofiler3d.compviz.vr;

public interface IVRModeListener {

    void OnVRModeActivated();
    void OnVRModeDeactivated();

}
