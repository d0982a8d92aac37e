/*
 * JNA structure that holds three floats in one array, with no conversion helpers. The ByReference
 * and ByValue subclasses choose how JNA passes it.
 */
package org.ralvovik.processprofiler3d.compviz.vr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.List;
import java.util.Vector;

public class VRHmdVector3 extends Structure {
	public float[] v = new float[3];

	public VRHmdVector3() {
		super();
	}

	protected List<String> getFieldOrder() {
		Vector<String> lst = new Vector<String>();
		lst.add("v");
		return lst;
	}

	/**
	 * Throws IllegalArgumentException for any length other than 3, for example 4. It then stores
	 * the caller's array itself, not a copy.
	 */
	public VRHmdVector3(float[] init) {
		if (init.length != 3) {
			throw new IllegalArgumentException("Wrong array size!");
		}
		v = init;
	}

	public VRHmdVector3(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends VRHmdVector3 implements Structure.ByReference {
	};

	public static class ByValue extends VRHmdVector3 implements Structure.ByValue {
	};
}
