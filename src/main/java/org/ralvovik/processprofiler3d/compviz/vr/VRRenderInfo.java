/*
 * Computes one symmetric projection and a render size that serve both eyes. It reads the
 * recommended render target size and the raw projection extents of each eye. It widens the frustum
 * to the largest extent on any side, then derives each eye's sub-rectangle inside it. It scales
 * the render size up so each sub-rectangle keeps the recommended pixel count. All results are
 * public fields set once by the constructor.
 */
package org.ralvovik.processprofiler3d.compviz.vr;

import com.sun.jna.ptr.FloatByReference;

import org.ralvovik.processprofiler3d.compviz.vr.jna.VRTextureBounds;

public class VRRenderInfo
{
	/**
	 * Degrees per radian, used to turn the vertical field of view from radians into degrees.
	 */
	private float radToDeg = 57.2958f;
	
	public float sceneWidth;
	public float sceneHeight;
	public float aspect;
	public float fieldOfView;
	
	public float tanHalfFovX;
	public float tanHalfFovY;
	
	public VRTextureBounds[] textureBounds = new VRTextureBounds[2];
	
	
	public VRRenderInfo( HzdVRSystem vrSys)
	{
		HzdVRSystem.VR_RenderTargetSize targetSize = vrSys.GetRecommendedRenderTargetSize();
		sceneWidth = targetSize.getWidth();
		sceneHeight = targetSize.getHeight();
		
		float l_left = 0.0f, l_right = 0.0f, l_top = 0.0f, l_bottom = 0.0f;
		FloatByReference lfbr = new FloatByReference();
		lfbr.setValue(l_left);
		
		FloatByReference rfbr = new FloatByReference();
		rfbr.setValue(l_right);
		
		FloatByReference tfbr = new FloatByReference();
		tfbr.setValue(l_top);
		
		FloatByReference bfbr = new FloatByReference();
		bfbr.setValue(l_bottom);
		
		// Eye index 0 is read first. The same four FloatByReference objects are reused for eye 1,
		// so each eye's values must be copied out before the next call overwrites them.
		vrSys.GetProjectionRaw( 0, lfbr, rfbr, tfbr, bfbr );						
		l_left = lfbr.getValue(); 
		l_right = rfbr.getValue(); 
		l_top = tfbr.getValue(); 
		l_bottom = bfbr.getValue(); 
		
		
		float r_left = 0.0f, r_right = 0.0f, r_top = 0.0f, r_bottom = 0.0f;
		lfbr.setValue(r_left);
		rfbr.setValue(r_right);
		tfbr.setValue(r_top);
		bfbr.setValue(r_bottom);
		
		vrSys.GetProjectionRaw( 1, lfbr, rfbr, tfbr, bfbr );						
		r_left = lfbr.getValue(); 
		r_right = rfbr.getValue(); 
		r_top = tfbr.getValue(); 
		r_bottom = bfbr.getValue(); 
		
		// Taking the largest extent on each side across both eyes gives one symmetric frustum that
		// contains both. For example, a left eye of -1.0..0.8 and a right eye of -0.8..1.0 give
		// 1.0.
		tanHalfFovX = Math.max(Math.max(-l_left, l_right), Math.max(-r_left, r_right));
		tanHalfFovY = Math.max(Math.max(-l_top, l_bottom), Math.max(-r_top, r_bottom));
		
		textureBounds[0] = new VRTextureBounds();
		textureBounds[1] = new VRTextureBounds();

		// Maps a tangent to a texture coordinate in 0..1. With tanHalfFovX 1.0, l_left -1.0 gives
		// uMin 0 and l_right 0.8 gives uMax 0.9.
		textureBounds[0].uMin = 0.5f + 0.5f * l_left / tanHalfFovX;
		textureBounds[0].uMax = 0.5f + 0.5f * l_right / tanHalfFovX;
		// The v axis is flipped against the raw extents, so the positive bottom extent yields vMin
		// and the negative top extent yields vMax.
		textureBounds[0].vMin = 0.5f - 0.5f * l_bottom / tanHalfFovY;
		textureBounds[0].vMax = 0.5f - 0.5f * l_top / tanHalfFovY;
		
		textureBounds[1].uMin = 0.5f + 0.5f * r_left / tanHalfFovX;
		textureBounds[1].uMax = 0.5f + 0.5f * r_right / tanHalfFovX;
		textureBounds[1].vMin = 0.5f - 0.5f * r_bottom / tanHalfFovY;
		textureBounds[1].vMax = 0.5f - 0.5f * r_top / tanHalfFovY;		
		
		// Dividing by the widest fraction keeps full resolution inside the used region. For
		// example, 1512 / 0.9 gives 1680, so the 0.9-wide sub-rectangle still spans 1512 pixels.
		sceneWidth /= Math.max(textureBounds[0].uMax - textureBounds[0].uMin, textureBounds[1].uMax - textureBounds[1].uMin);
		sceneHeight /= Math.max(textureBounds[0].vMax - textureBounds[0].vMin, textureBounds[1].vMax - textureBounds[1].vMin);				

		// With tanHalfFovY 1.0 the field of view is 2 * 45 = 90 degrees.
		aspect = tanHalfFovX / tanHalfFovY;
		fieldOfView = (float) (2.0 * Math.atan(tanHalfFovY) * radToDeg);	
	}
}
