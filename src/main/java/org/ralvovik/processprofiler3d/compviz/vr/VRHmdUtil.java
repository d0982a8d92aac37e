/*
 * Builds left and right eye cameras from a headset pose. setupCameras maps the pose into world
 * space relative to the scene's current camera, places both eyes at the head position with the
 * head's orientation, and passes the head directions to a VR camera interaction if one is active.
 * It then shifts each eye by its eye-to-head translation and gives each a perspective lens whose
 * depth range fits the scene's bounding boxes. New camera objects are made on each call.
 */
package org.ralvovik.processprofiler3d.compviz.vr;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera.JICameraVR;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRTrackedDevicePose;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCameraLensPerspective;
import org.ralvovik.visualisation3d.interactions.JICameraBase;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class VRHmdUtil {

    private JoglInteractionManager iman;
    private HzdVRSystem myVrSys;
    private VRRenderInfo myRInfo;

    public JoglCamera camLeft;
    public JoglCamera camRight;

    /**
     * Used for both eyes when the scene has no bounding boxes.
     */
    public JoglVectord2 defaultDepthRange = new JoglVectord2(0.1, 2000.0);

    public VRHmdUtil(JoglInteractionManager iman, HzdVRSystem myVrSys, VRRenderInfo myRInfo){
        this.iman = iman;
        this.myVrSys = myVrSys;
        this.myRInfo = myRInfo;
    }

    public void setupCameras(JoglScene scene, VRTrackedDevicePose hmdPose){
        // The cast assumes the interaction found is a JICameraBase.
        JICameraBase jcb = (JICameraBase) iman.findInteraction(JICameraBase.class);
        JoglCamera defaultCam = jcb.getCamera();

        // The pose is interpreted relative to the scene's current camera, which anchors the
        // headset in world space.
        VRTransform hmdT = new VRTransform(defaultCam);
        hmdT.transform(hmdPose);

        camLeft = new JoglCamera();
        camRight = new JoglCamera();
        camLeft.SetPosition(hmdT.hmdPosWS);
        camRight.SetPosition(hmdT.hmdPosWS);
        camLeft.SetLookDir(hmdT.hmdLookDirWS, hmdT.hmdUpDirWS);
        camRight.SetLookDir(hmdT.hmdLookDirWS, hmdT.hmdUpDirWS);

        if (jcb instanceof JICameraVR){
            JICameraVR vrCamInt = (JICameraVR)jcb;
            if (vrCamInt != null){
                vrCamInt.setHmdDir(hmdT.hmdLookDirWS, hmdT.hmdUpDirWS, hmdT.hmdLeftDirWS);
                vrCamInt.hmdPosAbsolute = hmdT.hmdPosWS;
                vrCamInt.setHMDCamera(camRight);
            }
        }

        // the offsets are applied along the camera's left direction, so each eye takes the opposite eye's transform
        addEyeOffset(camLeft, myVrSys.getEyeToHeadTransformRight());
        addEyeOffset(camRight, myVrSys.getEyeToHeadTransformLeft());

        Vector<JoglAABB> boundingBoxes = scene.getBoundingBoxes();

        // Each eye computes its own range because the eye offsets leave the two cameras at
        // different positions.
        JoglVectord2 depthRangeLeft = defaultDepthRange;
        JoglVectord2 depthRangeRight = defaultDepthRange;

        if (!boundingBoxes.isEmpty()){
            depthRangeLeft = camLeft.calcDepthRange(boundingBoxes);
            depthRangeRight = camRight.calcDepthRange(boundingBoxes);
        }

        // Both lenses share the field of view and aspect from VRRenderInfo and differ only in near
        // and far.
        JoglCameraLensPerspective lensL = new JoglCameraLensPerspective(myRInfo.fieldOfView, myRInfo.aspect, depthRangeLeft.getX(), depthRangeLeft.getY());
        JoglCameraLensPerspective lensR = new JoglCameraLensPerspective(myRInfo.fieldOfView, myRInfo.aspect, depthRangeRight.getX(), depthRangeRight.getY());

        camLeft.setCameraLens(lensL);
        camRight.setCameraLens(lensR);
    }

    /**
     * Moves the camera by the matrix translation expressed in the camera's own axes: x along its
     * left direction, y along up, z along look. For example, a translation of (-0.03, 0, 0) moves
     * the camera 0.03 units against its left direction, that is, to its right.
     */
    private void addEyeOffset(JoglCamera cam, JoglMatrixd4x4 offset){
        double[] vrDataL = offset.GetData();

        // translation part of the eye-to-head matrix
        JoglVectord3 offsL = new JoglVectord3(vrDataL[12], vrDataL[13], vrDataL[14]);

        JoglVectord3 camPosrelL = JoglVectord3.Add(
                JoglVectord3.Add(JoglVectord3.Multiply(cam.GetLeftDir(), offsL.getX()),
                        JoglVectord3.Multiply(cam.GetUpDir(), offsL.getY())),
                JoglVectord3.Multiply(cam.GetLookDir(), offsL.getZ()));

        cam.SetPosition(JoglVectord3.Add(camPosrelL, cam.GetPosition()));
    }


}
