/*
 * Mirrors the compositor's native table of function pointers as a JNA Structure. When built over a
 * pointer, it reads that memory so each field becomes a Callback whose invoke calls the native
 * function. JNA lays the fields out in the order given by getFieldOrder, so that list must follow
 * the native table exactly.
 */
package org.ralvovik.processprofiler3d.compviz.vr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Callback;

import java.util.List;
import java.util.Vector;

public class IVRCompositor extends Structure
{		
	/**
	 * Each field holds one function pointer, typed by the Callback interface that gives its
	 * signature.
	 */
	public IVRCompositor.ISetTrackingSpace SetTrackingSpace;
	public IVRCompositor.IGetTrackingSpace GetTrackingSpace;
	public IVRCompositor.IWaitGetPoses WaitGetPoses;
	public IVRCompositor.IGetLastPoses GetLastPoses;
	public IVRCompositor.IGetLastPoseForTrackedDeviceIndex GetLastPoseForTrackedDeviceIndex;
	public IVRCompositor.ISubmit Submit;
	public IVRCompositor.IClearLastSubmittedFrame ClearLastSubmittedFrame;
	public IVRCompositor.IPostPresentHandoff PostPresentHandoff;
	public IVRCompositor.IGetFrameTiming GetFrameTiming;
	public IVRCompositor.IGetFrameTimeRemaining GetFrameTimeRemaining;
	
	public IVRCompositor()
	{
		super();
	}
	public IVRCompositor(Pointer p)
	{
		super(p);
		// read() copies the native pointers into the fields. Without it, every field stays null
		// and calling invoke fails.
		read();
	}
	
	/**
	 * Callbacks use the plain C convention; stdcall is refused by JNA outside 32-bit Windows and is
	 * the same as C on 64-bit Windows.
	 */
	public interface ISetTrackingSpace extends Callback
	{		
		void invoke(int origin);
	}
	public interface IGetTrackingSpace extends Callback	
	{		
		int invoke();
	}
	public interface IWaitGetPoses extends Callback
	{		
		/**
		 * The counts tell the native side how many entries each array can take.
		 */
		int invoke(
				VRTrackedDevicePose[] renderPoses,
				int renderCount,
				VRTrackedDevicePose[] gamePoses,
				int gamePoseCount);
	}
	public interface IGetLastPoses extends Callback
	{		
		int invoke(Pointer renderPoses,
				int renderCount,
				Pointer gamePoses,
				int gamePoseCount);
	}
	public interface IGetLastPoseForTrackedDeviceIndex extends Callback
	{		
		int invoke(int deviceIndex, Pointer p, Pointer p2);
	}
	public interface ISubmit extends Callback
	{		
		/**
		 * Takes an eye index, the texture for that eye and the part of it to show, such as the
		 * bounds VRRenderInfo computes.
		 */
		int invoke(int eye, VRTexture texture, VRTextureBounds bounds, int flags);
	}
	public interface IClearLastSubmittedFrame extends Callback
	{		
		void invoke();
	}
	public interface IPostPresentHandoff extends Callback
	{		
		void invoke();
	}
	public interface IGetFrameTiming extends Callback
	{		
		boolean invoke(Pointer timing, int framesAgo);
	}
	public interface IGetFrameTimeRemaining extends Callback
	{		
		float invoke();
	}
	
	/**
	 * Each name must equal a field name. An out-of-order entry shifts every later field onto the
	 * wrong native pointer.
	 */
	protected List<String> getFieldOrder()
	{
		Vector<String> lst = new Vector<String>();
		
		lst.add("SetTrackingSpace");
		lst.add("GetTrackingSpace");
		lst.add("WaitGetPoses");
		lst.add("GetLastPoses");
		lst.add("GetLastPoseForTrackedDeviceIndex");
		lst.add("Submit");
		lst.add("ClearLastSubmittedFrame");
		lst.add("PostPresentHandoff");
		lst.add("GetFrameTiming");
		lst.add("GetFrameTimeRemaining");
		
		return lst;
	}

	/**
	 * Marker subclasses that make JNA pass the structure as a pointer or by value.
	 */
	public static class ByReference extends IVRCompositor implements Structure.ByReference {}
	public static class ByValue extends IVRCompositor implements Structure.ByValue {}
}
