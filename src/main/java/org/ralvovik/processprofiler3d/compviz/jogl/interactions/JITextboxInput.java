/*
 * Turns a GUI textbox into a live text editor. It keeps its own copy of the text and writes that
 * copy back into the label with a blinking "|" cursor appended, and it draws a white frame around
 * the label while editing. Typed characters and backspace change the copy. Enter, or a button-1
 * press or release outside the frame, calls Close, which strips the cursor, removes the frame and
 * the interaction, and then notifies the listener.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.awt.event.KeyEvent;

import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiColoredFrame;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiTextbox;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.interactions.JoglGuiInteraction;
import org.ralvovik.visualisation3d.maths.JoglColor3;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JITextboxInput extends JoglGuiInteraction {

	public JoglGuiTextbox getLabel() {
		return myLabel;
	}
	/**
	 * While editing, the label text may end with the cursor character. After Close it holds only
	 * the typed text, because Close hides the cursor before the listener runs.
	 */
	public String getText() {
		return myLabel.getText();
	}

	public JITextboxInput(JoglInteractionManager iman, JoglScene scene, JSOGraphicalUserInterface gui, JoglGuiTextbox label) {
		super(gui);
		this.scene = scene;
		this.iman = iman;
		this.myLabel = label;
		// Editing starts from the label's current text, so the user appends to, or backspaces
		// through, what was already shown.
		labelText = label.getText();

		this.setZLevel(-2000.0f);

		frame = new JoglGuiColoredFrame();
		frame.setRect(label.getRect());
		frame.setColor(JoglColor3.WHITE);
		// The first line-width argument is divided by the GUI aspect; with aspect 2.0 the two
		// widths are 0.0025 and 0.005.
		frame.setLine(0.005f / (float) gui.getAspect(), 0.005f);
		gui.AddGuiObject(frame);
	}
	
	public void Dispose() {
		gui.RemoveGuiObject(frame);
	}
	
	/**
	 * Returns true unconditionally because the cursor blink depends on UpdateScene being called
	 * repeatedly.
	 */
	@Override
	public boolean ShouldAnimate() {
		return true;
	}

	protected boolean bUpdateScene = false;

	@Override
	public void UpdateScene(JoglScene scene) {
		// blink the cursor every few frames
		counter++;
		// The counter resets once it reaches 16, so the cursor toggles on every 16th call to
		// UpdateScene.
		if (counter > 15) {
			counter = 0;
			bShowCursor = !bShowCursor;
			updateLabelText();
		}
		
		bUpdateScene = false;
	}
	
	protected void updateLabelText() {
		String cursorStr = "";
		if (bShowCursor) {
			cursorStr = "|";
		}
		// The label is always rebuilt from labelText rather than edited in place, so the cursor
		// character never enters the stored text.
		myLabel.setText(labelText + cursorStr);
	}
	
	public boolean keyPressed(JoglInputKeyEvent evt) {
		return true;
	}

	public boolean keyReleased(JoglInputKeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			Close();
		}
		return true;
	}

	public boolean keyTyped(JoglInputKeyEvent evt) {
		// Code 8 is backspace: it trims one character when there is one, then falls through to
		// isValidChar, which rejects code 8, so nothing is appended.
		if (evt.getKeyChar() == 8) {
			if (labelText.length() > 0) {
				labelText = labelText.substring(0, labelText.length() - 1);
				updateLabelText();
			}
		}
		if (!isValidChar(evt.getKeyChar())) {
			return true;
		}
		labelText += evt.getKeyChar();
		updateLabelText();
		return true;
	}
	
	/**
	 * Accepts codes 33 through 286, because c - 32 must lie between 1 and 254; 'A' (65) gives 33
	 * and passes, while a space (32) gives 0 and is rejected.
	 */
	protected boolean isValidChar(char c) {
		int idx = c - 32;
		if (idx > 0 && idx < 255) return true;
		return false;
	}

	public boolean mousePressed(JoglInputMouseEvent e) {
		// A press inside the frame returns true and editing continues; a button-1 press outside
		// ends the edit, and the method then returns false.
		if (e.getButton() == 1) {
			JoglVectord2 newPos = gui.GetNDCPos(e.getX(), e.getY());
			if (this.frame.IsInside((float) newPos.getX(), (float) newPos.getY())) return true;
			Close();
		}
		return false;
	}

	public boolean mouseReleased(JoglInputMouseEvent e) {
		if (e.getButton() == 1) {
			JoglVectord2 newPos = gui.GetNDCPos(e.getX(), e.getY());
			if (this.frame.IsInside((float) newPos.getX(), (float) newPos.getY())) return true;
			Close();
		}
		return false;
	}
	
	public boolean mouseClicked(JoglInputMouseEvent e) {
		return false;
	}


	protected JoglScene scene;
	protected JoglInteractionManager iman;
	protected JoglGuiTextbox myLabel;
	protected JoglGuiColoredFrame frame = null;

	protected int counter = 0;
	protected boolean bShowCursor = true;
	protected String labelText = "";

	/**
	 * Optional; when set, it is called once per Close with this interaction, after the frame and
	 * the interaction have been removed.
	 */
	public ITextboxInputListener listener = null;
	
	public void Close() {
		// The cursor is hidden and written out first so that the final label text, and getText,
		// hold only the typed characters when the listener reads them.
		bShowCursor = false;
		updateLabelText();
		
		Dispose();
		iman.removeInteraction(this);
		if (listener != null) listener.OnTextInputFinished(this);
	}

}
