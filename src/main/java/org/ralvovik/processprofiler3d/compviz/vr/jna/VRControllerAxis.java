/*
 * JNA structure for one controller axis, two floats whose native order getFieldOrder fixes as x
 * then y. The Pointer constructor calls read() at once, copying the native bytes into both fields.
 * The ByReference and ByValue subclasses choose how JNA passes the structure.
 */
package org.ralvovik.processprofiler3d.compviz.vr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.List;
import java.util.Vector;

public class VRControllerAxis extends Structure {
	public float x;
	public float y;

	public VRControllerAxis() {
		super();
	}

	protected List<String> getFieldOrder() {
		Vector<String> lst = new Vector<String>();
		lst.add("x");
		lst.add("y");
		return lst;
	}

	public VRControllerAxis(Pointer peer) {
		super(peer);
		read();
	}

	public static class ByReference extends VRControllerAxis implements Structure.ByReference {
	};

	public static class ByValue extends VRControllerAxis implements Structure.ByValue {
	};
}
