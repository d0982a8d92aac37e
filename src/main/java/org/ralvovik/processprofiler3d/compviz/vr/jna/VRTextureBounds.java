package org.ralvovik.processprofiler3d.compviz.vr.jna;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The part of a submitted texture that one eye shows, in texture coordinates.
 */
public class VRTextureBounds extends Structure {
	/**
	 * The whole texture is uMin = vMin = 0 and uMax = vMax = 1.
	 */
	public float uMin;
	public float vMin;
	public float uMax;
	public float vMax;

	protected List<String> getFieldOrder() {
		return Arrays.asList("uMin", "vMin", "uMax", "vMax");
	}
}
