/*
 * Loads and frees render models and their textures through a native function table. getInstance
 * checks that the interface name is valid before requesting it, and returns null on either
 * failure.
 */
package org.ralvovik.processprofiler3d.compviz.vr;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import org.ralvovik.processprofiler3d.compviz.vr.jna.IVRRenderModels;
import org.ralvovik.processprofiler3d.compviz.vr.jna.OpenVRInterop;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRRenderModel;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRRenderModelTexture;

public class HzdVRRenderModels {

    public static String ivrRenderModelsStr = "FnTable:IVRRenderModels_005";

    private IVRRenderModels vrRenderModels;

    public static HzdVRRenderModels getInstance(OpenVRInterop vrio){
        if (vrio.VR_IsInterfaceVersionValid(ivrRenderModelsStr)){
            IntByReference ibr = new IntByReference();
            int error = 0;
            ibr.setValue(error);
            Pointer ptr = vrio.VR_GetGenericInterface(ivrRenderModelsStr, ibr);
            error = ibr.getValue();
            System.out.println("GetGenericInterface: " + vrio.VR_GetStringForHmdError(error));
            if (error == 0){
                HzdVRRenderModels vrRenderModels = new HzdVRRenderModels(vrio, ptr);
                return vrRenderModels;
            }
        }
        return null;
    }

    private HzdVRRenderModels(OpenVRInterop vrio, Pointer ptr){
        vrRenderModels = new IVRRenderModels(ptr);
    }

    /**
     * The native call writes a pointer to the loaded model into pbr, and the returned structure
     * views that native memory. Any nonzero result, whatever it signals, yields null, so callers
     * must handle null.
     */
    public VRRenderModel LoadRenderModel(String m){
        PointerByReference pbr = new PointerByReference();
        int error = vrRenderModels.LoadRenderModel_Async.invoke(m, pbr);
        if (error == 0){
            VRRenderModel rm = new VRRenderModel(pbr.getValue());
            return rm;
        }
        return null;
    }

    /**
     * Hands the native pointer back to the runtime. vrm should come from LoadRenderModel.
     */
    public void FreeRenderModel(VRRenderModel vrm){
        vrRenderModels.FreeRenderModel.invoke(vrm.getPointer());
    }

    /**
     * Same pattern as LoadRenderModel, keyed by an integer texture id: success wraps the returned
     * pointer and any nonzero code gives null.
     */
    public VRRenderModelTexture LoadTexture(int texture_id){
        PointerByReference pbr = new PointerByReference();
        int error = vrRenderModels.LoadTexture_Async.invoke(texture_id, pbr);
        if (error == 0){
            VRRenderModelTexture rm = new VRRenderModelTexture(pbr.getValue());
            return rm;
        }
        return null;
    }



}
