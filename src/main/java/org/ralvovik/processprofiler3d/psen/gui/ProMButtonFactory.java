/*
 * Builds lozenge buttons with a white label and a 30x30 white icon chosen by a button-type code.
 * loadImage maps each code to an image file loaded through ImageLoader. createGreenButton and
 * createRedButton pass that image on, together with a dark and a lighter shade of their colour.
 */
package org.ralvovik.processprofiler3d.psen.gui;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

import org.deckfour.uitopia.ui.components.ImageLozengeButton;
import org.deckfour.uitopia.ui.util.ImageLoader;

public class ProMButtonFactory {
	/**
	 * Plain static ints, not final; loadImage compares against whatever values these fields hold
	 * when it is called.
	 */
	public static int ButtonType_OK    = 0;
	public static int ButtonType_Next  = 1;
	public static int ButtonType_Prev  = 2;
	public static int ButtonType_Cancel = 3;

	public static BufferedImage loadImage(int iconType) {
		if (iconType == ButtonType_OK) {
			return ImageLoader.load("ok_white_30x30.png");
		}
		if (iconType == ButtonType_Next) {
			return ImageLoader.load("next_white_30x30.png");
		}
		if (iconType == ButtonType_Prev) {
			return ImageLoader.load("prev_white_30x30.png");
		}
		if (iconType == ButtonType_Cancel) {
			return ImageLoader.load("cancel_white_30x30.png");
		}
		
		// Any code other than the four constants gives null, and that null is passed straight to
		// ImageLozengeButton by both factory methods.
		return null;
	}
	
	public static JButton createGreenButton(int btnType, String label) {
		// Green uses (0,90,0) and (0,140,0); the red variant uses the same pattern with (90,0,0)
		// and (160,0,0).
		ImageLozengeButton btn = new ImageLozengeButton(loadImage(btnType), label, new Color(0,90,0), new Color(0,140,0), 2);
		btn.setLabelColor(new Color(255,255,255));
		
		return btn;
	}
	
	public static JButton createRedButton(int btnType, String label) {
		ImageLozengeButton btn = new ImageLozengeButton(loadImage(btnType), label, new Color(90,0,0), new Color(160,0,0), 2);
		btn.setLabelColor(new Color(255,255,255));
		
		return btn;
	}
}
