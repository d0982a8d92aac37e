/*
 * Submits rendered OpenGL images to the VR compositor for one or both eyes, and waits for device
 * poses, through a native function table that getInstance looks up by name. Every submit overload
 * reuses one shared VRTexture structure. It stores the current GL name in it, copies it to native
 * memory, then calls Submit with that eye's bounds from VRRenderInfo.textureBounds, where index 0
 * is the left eye and 1 is the right. Texture overloads send the default flags and render buffer
 * overloads send the render buffer flag. Only the left and dual submits feed the frame timer.
 */
package org.ralvovik.processprofiler3d.compviz.vr;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import org.ralvovik.processprofiler3d.compviz.jogl.AverageTimeMeasure;
import org.ralvovik.processprofiler3d.compviz.vr.jna.IVRCompositor;
import org.ralvovik.processprofiler3d.compviz.vr.jna.OpenVRInterop;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRTexture;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRTextureBounds;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRTrackedDevicePose;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gldatastructures.JoglMultiSampleRenderBufferObject;
import org.ralvovik.visualisation3d.gldatastructures.JoglRenderBufferObject;
import org.ralvovik.visualisation3d.gldatastructures.JoglTexture;

public class HzdVRCompositor extends IVRCompositor {

    /**
     * Builds the descriptor from a GL name. The submit methods call it only once, to create
     * frameTex, and then overwrite the handle on every submit, so the id passed in here matters
     * only for the first frame.
     */
    public static VRTexture texFromGL( int texId )
    {
        return new VRTexture( texId, 1 /*ETextureType_TextureType_OpenGL*/, 0 /*EColorSpace_ColorSpace_Auto*/ );
    }

    /**
     * Passed unchanged to VR_GetGenericInterface to select which compositor function table is
     * returned.
     */
    public static String ivrCompositorStr = "FnTable:IVRCompositor_015";

    /**
     * The runtime writes its error code into the IntByReference, and only 0 counts as success. The
     * message is printed in every case, and any nonzero code yields null, so callers must check
     * the result. Unlike the system and render-model lookups, no version-validity check comes
     * first.
     */
    public static HzdVRCompositor getInstance(OpenVRInterop vrio){
        int error = 0;
        IntByReference ibr = new IntByReference();
        ibr.setValue(error);
        Pointer ptr = vrio.VR_GetGenericInterface(ivrCompositorStr, ibr);
        error = ibr.getValue();
        System.out.println("GetGenericInterface: " + vrio.VR_GetStringForHmdError(error));
        if (error == 0){
            HzdVRCompositor myVrComp = new HzdVRCompositor(ptr);
            return myVrComp;
        }
        return null;
    }

    public HzdVRCompositor(){
        super();
    }

    /**
     * Binds the wrapper to the native function table at p. The Submit and WaitGetPoses entries
     * used below are invoked through it.
     */
    public HzdVRCompositor(Pointer p){
        super(p);
    }

    /**
     * Created lazily on the first submit and then shared by every overload and both eyes. Each
     * submit rewrites its handle, so one submit's handle replaces the previous one.
     */
    VRTexture frameTex = null;


    /**
     * Sends one image to both eyes, each clipped by its own bounds. Both Submit calls run before
     * either error is reported, so a left-eye failure does not stop the right-eye submit.
     */
    public void SubmitFrameDual(GraphicsPipeline pipe, JoglTexture tex, VRRenderInfo myRInfo){
        MeasureFrameTime();

        if (frameTex == null){
            frameTex = texFromGL(tex.getTextureId());
        }

        frameTex.handle = tex.getTextureId();
        frameTex.eColorSpace = OpenVRInterop.EColorSpace.ColorSpace_Auto;
        // JNA Structure fields live in Java until write() copies them to native memory. Without
        // this call the compositor would read the previous handle and colour space.
        frameTex.write();
        VRTextureBounds pBoundsL = myRInfo.textureBounds[0];
        VRTextureBounds pBoundsR = myRInfo.textureBounds[1];
        // Default flags tell the compositor the handle names a texture. Compare the render buffer
        // overloads, which send Submit_GlRenderBuffer.
        int nSubmitFlags = OpenVRInterop.EVRSubmitFlags.Submit_Default;
        int errorCode1 = Submit.invoke(OpenVRInterop.EVREye.Eye_Left, frameTex, pBoundsL, nSubmitFlags);
        int errorCode2 = Submit.invoke(OpenVRInterop.EVREye.Eye_Right, frameTex, pBoundsR, nSubmitFlags);
        if (errorCode1 != 0){
            System.out.println("Submit Left Frame Error: " + errorCode1);
        }
        if (errorCode2 != 0){
            System.out.println("Submit Right Frame Error: " + errorCode2);
        }
    }

    /**
     * Same steps as the dual submit, but only the left bounds (textureBounds[0]) and the left eye
     * are sent.
     */
    public void SubmitFrameLeft(GraphicsPipeline pipe, JoglTexture tex, VRRenderInfo myRInfo){
        MeasureFrameTime();

        if (frameTex == null){
            frameTex = texFromGL(tex.getTextureId());
        }

        frameTex.handle = tex.getTextureId();
        frameTex.eColorSpace = OpenVRInterop.EColorSpace.ColorSpace_Auto;
        frameTex.write();
        VRTextureBounds pBoundsL = myRInfo.textureBounds[0];
        int nSubmitFlags = OpenVRInterop.EVRSubmitFlags.Submit_Default;
        int errorCode = Submit.invoke(OpenVRInterop.EVREye.Eye_Left, frameTex, pBoundsL, nSubmitFlags);
        if (errorCode != 0){
            System.out.println("Submit Left Frame Error: " + errorCode);
        }
    }

    /**
     * A render buffer id is placed in the same handle field; the GlRenderBuffer flag tells the
     * compositor that the handle names a render buffer, not a texture.
     */
    public void SubmitFrameLeft(GraphicsPipeline pipe, JoglRenderBufferObject tex, VRRenderInfo myRInfo){
        MeasureFrameTime();

        if (frameTex == null){
            frameTex = texFromGL(tex.getRenderBufferId());
        }

        frameTex.handle = tex.getRenderBufferId();
        frameTex.eColorSpace = OpenVRInterop.EColorSpace.ColorSpace_Auto;
        frameTex.write();
        VRTextureBounds pBoundsL = myRInfo.textureBounds[0];
        int nSubmitFlags = OpenVRInterop.EVRSubmitFlags.Submit_GlRenderBuffer;
        int errorCode = Submit.invoke(OpenVRInterop.EVREye.Eye_Left, frameTex, pBoundsL, nSubmitFlags);
        if (errorCode != 0){
            System.out.println("Submit Left Frame Error: " + errorCode);
        }
    }

    /**
     * The multisampled buffer takes exactly the same path as the plain render buffer overload: its
     * id goes into the handle with the render buffer flag.
     */
    public void SubmitFrameLeft(GraphicsPipeline pipe, JoglMultiSampleRenderBufferObject tex, VRRenderInfo myRInfo){
        MeasureFrameTime();

        if (frameTex == null){
            frameTex = texFromGL(tex.getRenderBufferId());
        }

        frameTex.handle = tex.getRenderBufferId();
        frameTex.eColorSpace = OpenVRInterop.EColorSpace.ColorSpace_Auto;
        frameTex.write();
        VRTextureBounds pBoundsL = myRInfo.textureBounds[0];
        int nSubmitFlags = OpenVRInterop.EVRSubmitFlags.Submit_GlRenderBuffer;
        int errorCode = Submit.invoke(OpenVRInterop.EVREye.Eye_Left, frameTex, pBoundsL, nSubmitFlags);
        if (errorCode != 0){
            System.out.println("Submit Left Frame Error: " + errorCode);
        }
    }

    /**
     * The right-eye overloads skip MeasureFrameTime, so a frame submitted as left then right is
     * timed once, by the left call.
     */
    public void SubmitFrameRight(GraphicsPipeline pipe, JoglTexture tex, VRRenderInfo myRInfo){
        if (frameTex == null){
            frameTex = texFromGL(tex.getTextureId());
        }

        frameTex.handle = tex.getTextureId();
        frameTex.eColorSpace = OpenVRInterop.EColorSpace.ColorSpace_Auto;
        frameTex.write();
        VRTextureBounds pBoundsR = myRInfo.textureBounds[1];
        int nSubmitFlags = OpenVRInterop.EVRSubmitFlags.Submit_Default;
        int errorCode = Submit.invoke(OpenVRInterop.EVREye.Eye_Right, frameTex, pBoundsR, nSubmitFlags);
        if (errorCode != 0){
            System.out.println("Submit Right Frame Error: " + errorCode);
        }
    }

    public void SubmitFrameRight(GraphicsPipeline pipe, JoglRenderBufferObject tex, VRRenderInfo myRInfo){
        if (frameTex == null){
            frameTex = texFromGL(tex.getRenderBufferId());
        }

        frameTex.handle = tex.getRenderBufferId();
        frameTex.eColorSpace = OpenVRInterop.EColorSpace.ColorSpace_Auto;
        frameTex.write();
        VRTextureBounds pBoundsR = myRInfo.textureBounds[1];
        int nSubmitFlags = OpenVRInterop.EVRSubmitFlags.Submit_GlRenderBuffer;
        int errorCode = Submit.invoke(OpenVRInterop.EVREye.Eye_Right, frameTex, pBoundsR, nSubmitFlags);
        if (errorCode != 0){
            System.out.println("Submit Right Frame Error: " + errorCode);
        }
    }

    public void SubmitFrameRight(GraphicsPipeline pipe, JoglMultiSampleRenderBufferObject tex, VRRenderInfo myRInfo){
        if (frameTex == null){
            frameTex = texFromGL(tex.getRenderBufferId());
        }

        frameTex.handle = tex.getRenderBufferId();
        frameTex.eColorSpace = OpenVRInterop.EColorSpace.ColorSpace_Auto;
        frameTex.write();
        VRTextureBounds pBoundsR = myRInfo.textureBounds[1];
        int nSubmitFlags = OpenVRInterop.EVRSubmitFlags.Submit_GlRenderBuffer;
        int errorCode = Submit.invoke(OpenVRInterop.EVREye.Eye_Right, frameTex, pBoundsR, nSubmitFlags);
        if (errorCode != 0){
            System.out.println("Submit Right Frame Error: " + errorCode);
        }
    }

    /**
     * Times the interval between consecutive timed submits. count tracks how many have passed
     * since the last report.
     */
    private AverageTimeMeasure avgSubmitTime = new AverageTimeMeasure();
    private int count = 0;

    /**
     * Calling stop and then start measures from one call to the next, which gives the
     * frame-to-frame time rather than the cost of Submit. count is tested before it is
     * incremented, so the block first runs on the 92nd call and then every 91 calls. The rate is
     * 1000 divided by the average milliseconds, so an average of 12.5 ms gives 80 fps.
     */
    private void MeasureFrameTime(){
        avgSubmitTime.stop();

        if (count > 90){
            double avgTimeMs = avgSubmitTime.getAverageMilliSeconds();
            double avgFps = 1000.0 / avgTimeMs;
            count = 0;
        }

        count++;

        avgSubmitTime.start();
    }

    private final int maxPoses = 16;
    private VRTrackedDevicePose myClass = new VRTrackedDevicePose();
    private VRTrackedDevicePose myClass2 = new VRTrackedDevicePose();
    /**
     * In JNA, toArray(16) places the structure and 15 more copies in one contiguous native block.
     * That block is what the native call expects for an array of 16 poses.
     */
    private VRTrackedDevicePose[] rPoses = (VRTrackedDevicePose[])myClass.toArray(maxPoses);
    private VRTrackedDevicePose[] gPoses = (VRTrackedDevicePose[])myClass2.toArray(maxPoses);

    /**
     * Both arrays are filled by the native call, but only the one passed third is returned. The
     * same array is reused on every call, so a caller holding an earlier result sees it
     * overwritten.
     */
    public VRTrackedDevicePose[] WaitGetPoses(){
        WaitGetPoses.invoke(rPoses, maxPoses, gPoses, maxPoses);
        return gPoses;
    }

}
