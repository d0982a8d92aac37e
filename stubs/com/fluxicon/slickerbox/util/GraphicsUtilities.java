// Stand-in for the host's widget library: image helpers.
package com.fluxicon.slickerbox.util;

import java.awt.image.BufferedImage;

public class GraphicsUtilities {

	/** A transparent image; at least 1x1, since a component is 0x0 before its first layout. */
	public static BufferedImage createTranslucentCompatibleImage(int width, int height) {
		return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
	}
}
