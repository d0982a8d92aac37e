/*
 * Maps a 0..1 value through one of four named curves; getScaleModes lists the names that
 * TransformScale understands.
 */
package org.ralvovik.processprofiler3d.maths;

import java.util.Arrays;
import java.util.List;

/**
 * Scale curves for values normalised to 0..1; each keeps 0 at 0 and 1 at 1.
 */
public class ScaleTransforms {
	private static final List<String> modes = Arrays.asList("Linear", "Square Root", "Logarithmic", "Quadratic");

	public static List<String> getScaleModes() {
		return modes;
	}

	public static double TransformScale(double v, String mode) {
		// Null or an unknown name falls back to the identity.
		switch (mode == null ? "Linear" : mode) {
		case "Square Root":
			return Math.sqrt(Math.max(v, 0.0));
		case "Logarithmic":
			// For v = 0 this gives 0, for v = 1 it gives log10(10) = 1, and for v = 0.5 it gives
			// log10(5.5), about 0.74.
			return Math.log10(1.0 + 9.0 * Math.max(v, 0.0));
		case "Quadratic":
			return v * v;
		default:
			return v;
		}
	}
}
