/*
 * Gives Java calls into the runtime's system interface through its native function table. The
 * constructor reads the table at a given address, and after that each typed field holds a proxy
 * whose invoke calls the native function. JNA lays the fields out in getFieldOrder sequence, one
 * pointer-sized slot each. Every slot up to GetControllerState must therefore be present, typed or
 * as a Pointer, because dropping or reordering one shifts every later function onto the wrong
 * address.
 */
package org.ralvovik.processprofiler3d.compviz.vr.jna;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Arrays;
import java.util.List;

/**
 * Mirrors the native system function table (FnTable:IVRSystem_012) from its start up to
 * GetControllerState; slots the project does not call are plain pointers that only keep the order.
 */
public class IVRSystem extends Structure
{
	public IGetRecommendedRenderTargetSize GetRecommendedRenderTargetSize;
	public IGetProjectionMatrix GetProjectionMatrix;
	public IGetProjectionRaw GetProjectionRaw;
	public Pointer ComputeDistortion;
	public IGetEyeToHeadTransform GetEyeToHeadTransform;
	public Pointer GetTimeSinceLastVsync, GetD3D9AdapterIndex, GetDXGIOutputInfo, IsDisplayOnDesktop, SetDisplayVisibility,
			GetDeviceToAbsoluteTrackingPose, ResetSeatedZeroPose, GetSeatedZeroPoseToStandingAbsoluteTrackingPose,
			GetRawZeroPoseToStandingAbsoluteTrackingPose, GetSortedTrackedDeviceIndicesOfClass;
	public IGetTrackedDeviceActivityLevel GetTrackedDeviceActivityLevel;
	public Pointer ApplyTransform, GetTrackedDeviceIndexForControllerRole, GetControllerRoleForTrackedDeviceIndex;
	public IGetTrackedDeviceClass GetTrackedDeviceClass;
	public IIsTrackedDeviceConnected IsTrackedDeviceConnected;
	public IGetBoolTrackedDeviceProperty GetBoolTrackedDeviceProperty;
	public IGetFloatTrackedDeviceProperty GetFloatTrackedDeviceProperty;
	public IGetInt32TrackedDeviceProperty GetInt32TrackedDeviceProperty;
	public IGetUint64TrackedDeviceProperty GetUint64TrackedDeviceProperty;
	public Pointer GetMatrix34TrackedDeviceProperty;
	public IGetStringTrackedDeviceProperty GetStringTrackedDeviceProperty;
	public Pointer GetPropErrorNameFromEnum, PollNextEvent, PollNextEventWithPose, GetEventTypeNameFromEnum, GetHiddenAreaMesh;
	public IGetControllerState GetControllerState;

	public IVRSystem(Pointer p)
	{
		// p must be the address of the native table; the fields are then filled from it by read.
		super(p);
		// read copies the table into the fields once; later changes on the native side are not
		// seen unless read is called again.
		read();
	}

	public interface IGetRecommendedRenderTargetSize extends Callback
	{
		/**
		 * The native side writes the width and height through the two references.
		 */
		void invoke(IntByReference pnWidth, IntByReference pnHeight);
	}
	/**
	 * Returned by value, hence the ByValue type; eProjType 1 asks for an OpenGL projection.
	 */
	public interface IGetProjectionMatrix extends Callback
	{
		/**
		 * eEye is the native eye enum as an int; the matrix comes back as a structure by value.
		 */
		VRHmdMatrix44.ByValue invoke(int eEye, float fNearZ, float fFarZ, int eProjType);
	}
	public interface IGetProjectionRaw extends Callback
	{
		void invoke(int eEye, FloatByReference pfLeft, FloatByReference pfRight, FloatByReference pfTop, FloatByReference pfBottom);
	}
	public interface IGetEyeToHeadTransform extends Callback
	{
		VRHmdMatrix34.ByValue invoke(int eEye);
	}
	public interface IGetTrackedDeviceActivityLevel extends Callback
	{
		int invoke(int unDeviceId);
	}
	public interface IGetTrackedDeviceClass extends Callback
	{
		int invoke(int unDeviceIndex);
	}
	public interface IIsTrackedDeviceConnected extends Callback
	{
		boolean invoke(int unDeviceIndex);
	}
	public interface IGetBoolTrackedDeviceProperty extends Callback
	{
		/**
		 * pError receives the native error code of the property lookup, which the caller must
		 * check.
		 */
		boolean invoke(int unDeviceIndex, int prop, IntByReference pError);
	}
	public interface IGetFloatTrackedDeviceProperty extends Callback
	{
		float invoke(int unDeviceIndex, int prop, IntByReference pError);
	}
	public interface IGetInt32TrackedDeviceProperty extends Callback
	{
		int invoke(int unDeviceIndex, int prop, IntByReference pError);
	}
	public interface IGetUint64TrackedDeviceProperty extends Callback
	{
		/**
		 * A Java long carries the native unsigned 64-bit value, so values above Long.MAX_VALUE
		 * come out negative.
		 */
		long invoke(int unDeviceIndex, int prop, IntByReference pError);
	}
	/**
	 * The caller puts its buffer into pchValue, so the native side receives a char* to that buffer;
	 * returns the length the value needs, including the terminating zero.
	 */
	public interface IGetStringTrackedDeviceProperty extends Callback
	{
		int invoke(int unDeviceIndex, int prop, PointerByReference pchValue, int unBufferSize, IntByReference pError);
	}
	public interface IGetControllerState extends Callback
	{
		/**
		 * pControllerState is memory allocated by the caller for the native controller state,
		 * passed as a raw Pointer so the caller reads it with its own layout.
		 */
		boolean invoke(int unControllerDeviceIndex, Pointer pControllerState);
	}

	/**
	 * Order here is the binary layout of the native table.
	 */
	protected List<String> getFieldOrder()
	{
		// Each name must equal a public field name exactly, since JNA finds the fields by
		// reflection.
		return Arrays.asList("GetRecommendedRenderTargetSize", "GetProjectionMatrix", "GetProjectionRaw", "ComputeDistortion",
				"GetEyeToHeadTransform", "GetTimeSinceLastVsync", "GetD3D9AdapterIndex", "GetDXGIOutputInfo", "IsDisplayOnDesktop",
				"SetDisplayVisibility", "GetDeviceToAbsoluteTrackingPose", "ResetSeatedZeroPose",
				"GetSeatedZeroPoseToStandingAbsoluteTrackingPose", "GetRawZeroPoseToStandingAbsoluteTrackingPose",
				"GetSortedTrackedDeviceIndicesOfClass", "GetTrackedDeviceActivityLevel", "ApplyTransform",
				"GetTrackedDeviceIndexForControllerRole", "GetControllerRoleForTrackedDeviceIndex", "GetTrackedDeviceClass",
				"IsTrackedDeviceConnected", "GetBoolTrackedDeviceProperty", "GetFloatTrackedDeviceProperty",
				"GetInt32TrackedDeviceProperty", "GetUint64TrackedDeviceProperty", "GetMatrix34TrackedDeviceProperty",
				"GetStringTrackedDeviceProperty", "GetPropErrorNameFromEnum", "PollNextEvent", "PollNextEventWithPose",
				"GetEventTypeNameFromEnum", "GetHiddenAreaMesh", "GetControllerState");
	}
}
