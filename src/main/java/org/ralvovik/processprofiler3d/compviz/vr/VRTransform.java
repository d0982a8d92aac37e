/*
 * Re-expresses the headset pose in world space, treating the default camera's left, up and look
 * vectors as the axes of the tracking frame. Each call to transform replaces every public field.
 * Until it runs, they are null.
 */
package org.ralvovik.processprofiler3d.compviz.vr;

import org.ralvovik.processprofiler3d.compviz.vr.jna.VRTrackedDevicePose;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class VRTransform
{
	public JoglMatrixd4x4 hmdRotMat;
	public JoglVectord3 hmdPos;
	public JoglVectord3 hmdLeftDir;
	public JoglVectord3 hmdUpDir;
	public JoglVectord3 hmdLookDir;
	public JoglVectord3 hmdPosWSrel;
	public JoglVectord3 hmdLeftDirWS;
	public JoglVectord3 hmdUpDirWS;
	public JoglVectord3 hmdLookDirWS;
	
	public JoglVectord3 hmdPosWS;
	
	public JoglVectord3 scale;

	public JoglCamera defaultCam;
	public VRTransform( JoglCamera defaultCam )
	{
		this.defaultCam = defaultCam;
	}
	
	public void transform(VRTrackedDevicePose hmdPose)
	{		
		scale = hmdPose.getScale();
		
		hmdRotMat = hmdPose.getRotationMatrix();
		hmdPos = hmdPose.getPosition();

		// Rotating the unit axes gives the headset's +x, +y and -z directions in tracking space.
		// The +x axis is treated as "left" here.
		hmdLeftDir = hmdRotMat.Transformv3(new JoglVectord3(1.0,0.0,0.0)); // l
		hmdUpDir = hmdRotMat.Transformv3(new JoglVectord3(0.0,1.0,0.0)); // u
		hmdLookDir = hmdRotMat.Transformv3(new JoglVectord3(0.0,0.0,-1.0));   // -z
				
		// Each tracking component weights one camera axis: x along left, y along up, z along look.
		// For example, hmdPos (0, 1.7, 0) gives 1.7 times the camera up vector.
		hmdPosWSrel = JoglVectord3.Add(
				JoglVectord3.Add(
						JoglVectord3.Multiply(defaultCam.GetLeftDir(), hmdPos.getX()),
						JoglVectord3.Multiply(defaultCam.GetUpDir(), hmdPos.getY())),
				JoglVectord3.Multiply(defaultCam.GetLookDir(), hmdPos.getZ()));
		
		// Directions get the same change of basis as the position but no translation.
		hmdLeftDirWS = JoglVectord3.Add(
				JoglVectord3.Add(
						JoglVectord3.Multiply(defaultCam.GetLeftDir(), hmdLeftDir.getX()),
						JoglVectord3.Multiply(defaultCam.GetUpDir(), hmdLeftDir.getY())),
				JoglVectord3.Multiply(defaultCam.GetLookDir(), hmdLeftDir.getZ()));
		
		hmdUpDirWS = JoglVectord3.Add(
				JoglVectord3.Add(
						JoglVectord3.Multiply(defaultCam.GetLeftDir(), hmdUpDir.getX()),
						JoglVectord3.Multiply(defaultCam.GetUpDir(), hmdUpDir.getY())),
				JoglVectord3.Multiply(defaultCam.GetLookDir(), hmdUpDir.getZ()));
		
		hmdLookDirWS = JoglVectord3.Add(
				JoglVectord3.Add(
						JoglVectord3.Multiply(defaultCam.GetLeftDir(), hmdLookDir.getX()),
						JoglVectord3.Multiply(defaultCam.GetUpDir(), hmdLookDir.getY())),
				JoglVectord3.Multiply(defaultCam.GetLookDir(), hmdLookDir.getZ()));		
		
		// Only the position is offset by the camera's world position.
		hmdPosWS = JoglVectord3.Add(hmdPosWSrel, defaultCam.GetPosition());
	}
	
	
}
