/*
 * JNA structure for a controller state snapshot: a packet number, two 64-bit button masks and five
 * axis structures, laid out in the order getFieldOrder lists. The Pointer constructor reads the
 * native memory straight away, and toBitSet unpacks a mask into bit indexes.
 */
package org.ralvovik.processprofiler3d.compviz.vr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.BitSet;
import java.util.List;
import java.util.Vector;

public class VRControllerState extends Structure {
	public int unPacketNum;
	public long ulButtonPressed;
	public long ulButtonTouched;
	/**
	 * JNA sizes the native layout from this array, so it must stay at exactly five elements.
	 */
	public VRControllerAxis[] rAxis = new VRControllerAxis[5]; // max 5

	public VRControllerState() {
		super();
	}

	protected List<String> getFieldOrder() {
		Vector<String> lst = new Vector<String>();
		lst.add("unPacketNum");
		lst.add("ulButtonPressed");
		lst.add("ulButtonTouched");
		lst.add("rAxis");
		return lst;
	}

	public VRControllerState(Pointer peer) {
		super(peer);
		read();
	}

	/**
	 * Shifts the value right with unsigned shifts so that bit 63 of a negative long is also
	 * reached, and the loop stops as soon as no set bits remain. For example, 10 (binary 1010)
	 * yields {1, 3}, and 0 yields an empty set.
	 */
	public BitSet toBitSet(long ulValue) {
		BitSet bits = new BitSet();
		int index = 0;
		for (long l = ulValue; l != 0; l >>>= 1, ++index) {
			if ((l % 2) != 0) {
				bits.set(index);
			}
		}
		return bits;
	}

	public static class ByReference extends VRControllerState implements Structure.ByReference {
	};

	public static class ByValue extends VRControllerState implements Structure.ByValue {
	};
}
