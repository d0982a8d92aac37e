package org.ralvovik.processprofiler3d.compviz.vr.jna;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * Pose of one tracked device. The two flags are native one-byte bools, hence bytes, which keeps
 * the native size of 80 bytes for arrays of poses.
 */
public class VRTrackedDevicePose extends Structure {
	/**
	 * The members are embedded by value: 48 bytes of matrix, 2 x 12 bytes of vectors, a 4-byte int
	 * and 2 bytes of flags. That makes 78 bytes, padded to 80.
	 */
	public VRHmdMatrix34 mDeviceToAbsoluteTracking = new VRHmdMatrix34();
	public VRHmdVector3 vVelocity = new VRHmdVector3();
	public VRHmdVector3 vAngularVelocity = new VRHmdVector3();
	public int eTrackingResult;
	public byte bPoseIsValid;
	public byte bDeviceIsConnected;

	protected List<String> getFieldOrder() {
		return Arrays.asList("mDeviceToAbsoluteTracking", "vVelocity", "vAngularVelocity", "eTrackingResult", "bPoseIsValid",
				"bDeviceIsConnected");
	}

	/**
	 * The translation column of the row-major 3x4 matrix.
	 */
	public JoglVectord3 getPosition() {
		float[] m = mDeviceToAbsoluteTracking.m;
		// The array is row-major with index r*4+c, so column 3 of rows 0 to 2 is m[3], m[7] and
		// m[11].
		return new JoglVectord3(m[3], m[7], m[11]);
	}

	/**
	 * Lengths of the three columns of the 3x3 part.
	 */
	public JoglVectord3 getScale() {
		float[] m = mDeviceToAbsoluteTracking.m;
		// Column c is m[c], m[4+c] and m[8+c]. For example, an unscaled rotation gives 1, 1, 1.
		return new JoglVectord3(Math.sqrt(m[0] * m[0] + m[4] * m[4] + m[8] * m[8]),
				Math.sqrt(m[1] * m[1] + m[5] * m[5] + m[9] * m[9]), Math.sqrt(m[2] * m[2] + m[6] * m[6] + m[10] * m[10]));
	}

	/**
	 * The 3x3 part with each column divided by its length, without translation.
	 */
	public JoglMatrixd4x4 getRotationMatrix() {
		float[] m = mDeviceToAbsoluteTracking.m;
		JoglVectord3 s = getScale();
		// Starting from identity leaves the fourth row and column as 0,0,0,1, so no translation is
		// carried over.
		JoglMatrixd4x4 rot = JoglMatrixd4x4.CreateIdentity();
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++)
				rot.SetValue(r, c, m[r * 4 + c] / s.getValue(c));
		return rot;
	}

	public JoglMatrixd4x4 getAbsoluteTransform() {
		return mDeviceToAbsoluteTracking.toJoglMatrix4x4();
	}
}
