package org.ralvovik.processprofiler3d.compviz.vr.jna;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * A frame handed to the compositor: handle is the native void* (for OpenGL the texture name),
 * eType 1 is OpenGL.
 */
public class VRTexture extends Structure {
	/**
	 * A long keeps this slot at 8 bytes, matching a 64-bit void*. An OpenGL texture name is passed
	 * widened from int.
	 */
	public long handle;
	public int eType;
	public int eColorSpace;

	/**
	 * There is no Pointer constructor. Instances are filled in Java and written out when passed to
	 * native code.
	 */
	public VRTexture(long handle, int eType, int eColorSpace) {
		this.handle = handle;
		this.eType = eType;
		this.eColorSpace = eColorSpace;
	}

	protected List<String> getFieldOrder() {
		return Arrays.asList("handle", "eType", "eColorSpace");
	}
}
