/*
 * Wraps one tracked-device index of an IVRSystem function table. Each query passes the stored
 * index to the matching native function pointer. The pose getters read the pose last given to
 * setPose.
 */
package org.ralvovik.processprofiler3d.compviz.vr;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import org.ralvovik.processprofiler3d.compviz.vr.jna.IVRSystem;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRControllerState;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRTrackedDevicePose;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class VR_TrackedDevice
{		
	/**
	 * Device index 0 is the headset in OpenVR.
	 */
	public static final int TrackedDeviceIndex_Hmd = 0;
	
	private IVRSystem vrSys;
	
	/**
	 * Index passed to every native call this object makes.
	 */
	private int deviceId = 0;
	/**
	 * Stays null until setPose is called, and the pose getters check for that.
	 */
	private VRTrackedDevicePose currentPose=null;
	
	public VR_TrackedDevice( IVRSystem vrSys, int dId)
	{
		this.vrSys = vrSys;	
		deviceId = dId;
	}
	
	
	public boolean IsTrackedDeviceConnected()
	{
		return vrSys.IsTrackedDeviceConnected.invoke(deviceId);
	}
	
	public int GetTrackedDeviceActivityLevel()
	{
		return vrSys.GetTrackedDeviceActivityLevel.invoke(deviceId);
	}
	
	public int GetTrackedDeviceClass()
	{
		return vrSys.GetTrackedDeviceClass.invoke(deviceId);
	}
	
	public boolean GetBoolTrackedDeviceProperty(int prop)
	{
			int pError = 0; //ETrackedPropertyError
			// The native function writes an ETrackedPropertyError code into ibr. The returned
			// value is passed on whatever that code is.
			IntByReference ibr = new IntByReference();
			ibr.setValue(pError);
			
			boolean bVal = vrSys.GetBoolTrackedDeviceProperty.invoke(deviceId, prop, ibr);		
			ibr.getValue(); // check errors?
			return bVal;
	}
	
	public float GetFloatTrackedDeviceProperty(int prop)
	{
		int pError = 0; //ETrackedPropertyError
		IntByReference ibr = new IntByReference();
		ibr.setValue(pError);
		
		float fVal = vrSys.GetFloatTrackedDeviceProperty.invoke(deviceId, prop, ibr);		
		ibr.getValue(); // check errors?
		return fVal;		
	}

	public int GetInt32TrackedDeviceProperty(int prop)
	{
		int pError = 0; //ETrackedPropertyError
		IntByReference ibr = new IntByReference();
		ibr.setValue(pError);
		
		int iVal = vrSys.GetInt32TrackedDeviceProperty.invoke(deviceId, prop, ibr);		
		ibr.getValue(); // check errors?
		return iVal;
	}

	public long GetUint64TrackedDeviceProperty(int prop)
	{
		int pError = 0; //ETrackedPropertyError
		IntByReference ibr = new IntByReference();
		ibr.setValue(pError);
		
		long lVal = vrSys.GetUint64TrackedDeviceProperty.invoke(deviceId, prop, ibr);		
		ibr.getValue(); // check errors?
		return lVal;		
	}
	
	public String GetStringTrackedDeviceProperty(int prop)
	{
		int pError = 0; //ETrackedPropertyError
		IntByReference ibr = new IntByReference();
		ibr.setValue(pError);
			String val = "";
			PointerByReference pbr = new PointerByReference();
			// A 250-byte native buffer is zeroed first, so getString stops at the first unwritten
			// byte. The same size is passed to the native call as the buffer capacity.
			Memory mem = new Memory(250);
			pbr.setPointer(mem);
			mem.clear();
			vrSys.GetStringTrackedDeviceProperty.invoke(deviceId, prop, pbr, 250, ibr);
			
			ibr.getValue();

					pbr.getValue();
					// The text is read from mem, the buffer whose address was placed in pbr.
					String s = mem.getString(0);					
					val = s;
			return val;
	}
	
	public VRControllerState GetControllerState()
	{
			// A fresh structure supplies native memory that the call fills. The returned object is
			// built over that same pointer.
			Pointer p = new VRControllerState().getPointer();
			
			vrSys.GetControllerState.invoke(deviceId, p);
			
			return new VRControllerState(p);
	}
	
	
	/**
	 * Sets the TrackedDevicePose for this TrackedDevice
	 * @param p the current pose
	 */
	public void setPose(VRTrackedDevicePose p)
	{
		currentPose = p;
	}
	
	/**
	 * @return The Absolute Transform of this Device
	 * (Position and Rotation)
	 */
	public JoglMatrixd4x4 getAbsoluteTransform()
	{
		// Before the first setPose, the device reports an identity transform, an identity rotation
		// and a zero position.
		if (currentPose!=null)
			return currentPose.getAbsoluteTransform();
		return JoglMatrixd4x4.CreateIdentity();
	}
	
	/**
	 * @return The Rotation of this Device
	 */
	public JoglMatrixd4x4 getRotationMatrix()
	{
		if (currentPose!=null)
			return currentPose.getRotationMatrix();
		return JoglMatrixd4x4.CreateIdentity();
	}
	
	/**
	 * @return The Position of this Device
	 */
	public JoglVectord3 getPosition()
	{
		if (currentPose!=null)
			return currentPose.getPosition();
		return JoglVectord3.ZERO;
	}			
}
