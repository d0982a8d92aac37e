/*
 * Paints a rounded dialog frame. A translucent black shadow covers the full size first. Then, in
 * an offscreen buffer, a white rounded body is drawn inset by borderWidth, and a dark header band
 * and a gray body band are laid over only the pixels that body covers. The title text is drawn
 * last. The geometry, colours and title font are protected fields, so subclasses can change them
 * before painting.
 */
package org.ralvovik.processprofiler3d.psen.gui;

import com.fluxicon.slickerbox.util.GraphicsUtilities;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import org.deckfour.uitopia.ui.overlay.AbstractOverlayDialog;

/**
 * Custom overlay dialog.
 *
 */

public class ProMOverlayDialog extends AbstractOverlayDialog {

	protected int borderWidth = 20;
	protected float cornerInnerRadius = 30;
	protected float cornerOuterRadius = 60;
	protected int titleBarHeight = 60;
	protected Color HEADER_COLOR = new Color(40,40,40);
	protected Color BODY_COLOR = new Color(150,150,150);
	protected Color TITLE_COLOR = new Color(150,150,150);

	protected String title = "Test";
	protected float titleFontSize = 22;
	protected int titleFontStyle = Font.BOLD;
	
	public ProMOverlayDialog(String title) {
		super(title);
		this.title = title;
	}
	
	@Override
	public void paintComponent(Graphics g) {
		int width = getWidth();
		int height = getHeight();

		// Paints on a copy of the graphics context, so the rendering hints do not leak to the
		// caller; the copy is disposed at the end.
		Graphics2D g2d = (Graphics2D) g.create();

		// rendering hints
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// layer 0 - drop shadow
		RoundRectangle2D.Float round = new RoundRectangle2D.Float(1, 1,
				width - 2, height - 2, cornerOuterRadius, cornerOuterRadius);
		g2d.setColor(new Color(0,0,0,160));
		g2d.fill(round);

		// create intermediate buffer
		BufferedImage buffer = GraphicsUtilities
				.createTranslucentCompatibleImage(width, height);
		Graphics2D b2d = buffer.createGraphics();
		b2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// Clears the buffer to fully transparent first, so areas outside the rounded body stay
		// see-through and show the shadow.
		b2d.setComposite(AlphaComposite.Clear);
		b2d.fillRect(0, 0, width, height);
		b2d.setComposite(AlphaComposite.Src);
		b2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// layer 1 - draw solid background
		b2d.setColor(Color.WHITE);
		round = new RoundRectangle2D.Float(borderWidth, borderWidth, width
				- (borderWidth * 2), height - (borderWidth * 2),
				cornerInnerRadius, cornerInnerRadius);
		b2d.fill(round);

		// layer 4 - draw "title" top bar
		b2d.setComposite(AlphaComposite.SrcAtop);
		b2d.setColor(HEADER_COLOR);
		b2d.fillRect(0, 0, width, borderWidth + titleBarHeight);
		
		b2d.setColor(BODY_COLOR); 
		b2d.fillRect(0, borderWidth + titleBarHeight, width, height- (borderWidth + titleBarHeight));
		// A horizontal gradient for the title text, running from TITLE_COLOR at x = width-160 to
		// HEADER_COLOR at x = width-120. With width 500 it runs from 340 to 380, so text starting
		// at x 40 is drawn in TITLE_COLOR up to x 340.
		b2d.setPaint(new GradientPaint(width-160,0,TITLE_COLOR, width-120, 0, HEADER_COLOR));

		// draw title
		b2d.setFont(g2d.getFont().deriveFont(titleFontSize).deriveFont(titleFontStyle));
		// The baseline at y 58 lies inside the visible header band between y 20 and 80 with the
		// default sizes.
		b2d.drawString(title, 40, 58);

		b2d.dispose();

		// draw image buffer
		g2d.drawImage(buffer, 0, 0, null);
		g2d.dispose();
	}
}
