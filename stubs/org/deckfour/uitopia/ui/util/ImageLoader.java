// Stand-in for the host's user-interface library: loads an image from the class path; null when there is none.
package org.deckfour.uitopia.ui.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class ImageLoader {

	public static BufferedImage load(String name) {
		URL url = ImageLoader.class.getResource("/" + name);
		try {
			return url == null ? null : ImageIO.read(url);
		} catch (IOException e) {
			return null;
		}
	}
}
