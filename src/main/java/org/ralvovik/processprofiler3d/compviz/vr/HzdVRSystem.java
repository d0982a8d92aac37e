/*
 * Wraps the native system function table to answer display questions: per-eye projection and
 * eye-to-head matrices, recommended render target size, tracked devices and controller state.
 * Native 3x4 and 4x4 matrices are turned into JoglMatrixd4x4 values. Instances come only from
 * getInstance, which checks the interface name and the error code before binding the table.
 */
package org.ralvovik.processprofiler3d.compviz.vr;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;

import org.ralvovik.processprofiler3d.compviz.vr.jna.IVRSystem;
import org.ralvovik.processprofiler3d.compviz.vr.jna.OpenVRInterop;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRControllerState;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRHmdMatrix34;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRHmdMatrix44;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;

public class HzdVRSystem {

    /**
     * Inner, non-static class holding a width and height. Both start at 1 but are always replaced
     * by the constructor.
     */
    public class VR_RenderTargetSize{
        private int width = 1;
        private int height = 1;
        public VR_RenderTargetSize(int w, int h){
            width = w;
            height = h;
        }
        public int getWidth(){
            return width;
        }
        public int getHeight(){
            return height;
        }
    }

    public JoglMatrixd4x4 getEyeToHeadTransformLeft(){
        VRHmdMatrix34 p = vrSys.GetEyeToHeadTransform.invoke(OpenVRInterop.EVREye.Eye_Left);
        // The native transform is 3x4 and is widened to 4x4 so callers can read its translation
        // column.
        return p.toJoglMatrix4x4();
    }

    public JoglMatrixd4x4 getEyeToHeadTransformRight(){
        VRHmdMatrix34 p = vrSys.GetEyeToHeadTransform.invoke(OpenVRInterop.EVREye.Eye_Right);
        return p.toJoglMatrix4x4();
    }


    public static String ivrSystemStr = "FnTable:IVRSystem_012";

    private OpenVRInterop vrio;
    private IVRSystem vrSys;

    private HzdVRSystem(OpenVRInterop vrio, Pointer ptr){
        this.vrio = vrio;
        vrSys = new IVRSystem(ptr);
    }

    public JoglMatrixd4x4 GetProjL(double fNear, double fFar){
        // Near and far are narrowed from double to float for the native call.
        VRHmdMatrix44 mat = vrSys.GetProjectionMatrix.invoke(OpenVRInterop.EVREye.Eye_Left, (float) fNear, (float) fFar, 1);
        return mat.toJoglMatrix4x4();
    }

    public JoglMatrixd4x4 GetProjR(double fNear, double fFar){
        VRHmdMatrix44 mat = vrSys.GetProjectionMatrix.invoke(OpenVRInterop.EVREye.Eye_Right, (float)fNear, (float) fFar, 1);
        return mat.toJoglMatrix4x4();
    }

    public VR_RenderTargetSize GetRecommendedRenderTargetSize(){
        IntByReference pnWidth = new IntByReference();
        IntByReference pnHeight = new IntByReference();
        // The native call writes the width and height into the two references, which are then
        // copied into a plain holder.
        vrSys.GetRecommendedRenderTargetSize.invoke(pnWidth, pnHeight);
        return new VR_RenderTargetSize(pnWidth.getValue(), pnHeight.getValue());
    }

    public VR_TrackedDevice GetHeadMountedDisplay(){
        return new VR_TrackedDevice(vrSys, VR_TrackedDevice.TrackedDeviceIndex_Hmd);
    }

    /**
     * The id is wrapped as given, with no range check.
     */
    public VR_TrackedDevice GetTrackedDevice(int deviceId){
        return new VR_TrackedDevice(vrSys, deviceId);
    }


    public int GetTrackedDeviceClass(int deviceId){
        return vrSys.GetTrackedDeviceClass.invoke(deviceId);
    }

    /**
     * The state is read from a fresh structure's own native memory.
     */
    public VRControllerState GetControllerState(int deviceId){
        Pointer p = new VRControllerState().getPointer();
        vrSys.GetControllerState.invoke(deviceId, p);
        // The temporary structure is used only for its allocated memory. The Submit result is
        // ignored, and the new structure reads whatever the call left there.
        return new VRControllerState(p);
    }

    /**
     * Passes straight through. The four references receive the raw frustum extents for the given
     * eye.
     */
    public void GetProjectionRaw(int eye, FloatByReference pfLeft, FloatByReference pfRight, FloatByReference pfTop, FloatByReference pfBottom) {
        vrSys.GetProjectionRaw.invoke(eye, pfLeft, pfRight, pfTop, pfBottom);
    }


    public static HzdVRSystem getInstance(OpenVRInterop vrio){
        if (vrio.VR_IsInterfaceVersionValid(ivrSystemStr)){
            IntByReference ibr = new IntByReference();
            int error = 0;
            ibr.setValue(error);
            Pointer ptr = vrio.VR_GetGenericInterface(ivrSystemStr, ibr);
            error = ibr.getValue();
            System.out.println("GetGenericInterface: " + vrio.VR_GetStringForHmdError(error));
            if (error == 0){
                HzdVRSystem vrSys = new HzdVRSystem(vrio, ptr);
                return vrSys;
            }
        }
        return null;
    }

}
