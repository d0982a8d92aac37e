/*
 * Mirrors the render-model function table with the same pattern as IVRCompositor. Built over a
 * pointer, it reads three function pointers in the order getFieldOrder lists. The async loaders
 * return a status and write a pointer to the loaded model or texture into the PointerByReference.
 * FreeRenderModel takes such a model pointer.
 */
package org.ralvovik.processprofiler3d.compviz.vr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.Callback;

import java.util.List;
import java.util.Vector;

public class IVRRenderModels extends Structure
{		
	public ILoadRenderModel_Async LoadRenderModel_Async;
	public IFreeRenderModel FreeRenderModel;
	public ILoadTexture_Async LoadTexture_Async;
	
	public IVRRenderModels()
	{
		super();
	}
	public IVRRenderModels(Pointer p)
	{
		super(p);
		read();
	}
	
	public interface ILoadRenderModel_Async extends Callback
	{		
		int invoke(String pchRenderModelName, PointerByReference ppRenderModel);
	}
	
	public interface IFreeRenderModel extends Callback
	{
		void invoke(Pointer pRenderModel);
	}
	public interface ILoadTexture_Async extends Callback
	{
		int invoke(int textureId, PointerByReference ppTexture);
	}
	
	/**
	 * The order must match the native table, or each callback lands on a different function.
	 */
	protected List<String> getFieldOrder()
	{
		Vector<String> lst = new Vector<String>();
		
		lst.add("LoadRenderModel_Async");		
		lst.add("FreeRenderModel");
		lst.add("LoadTexture_Async");
		
		return lst;
	}
	
	public static class ByReference extends IVRRenderModels implements Structure.ByReference {}
	public static class ByValue extends IVRRenderModels implements Structure.ByValue {}
}
