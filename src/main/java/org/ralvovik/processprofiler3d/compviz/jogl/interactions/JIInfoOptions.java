/*
 * Shows a small popup panel under a button, with two checkboxes that toggle static filter flags on
 * JoglGuiPerformanceInfoList. Its GUI objects are built lazily by Init on the first UpdateScene
 * and placed relative to the button's rectangle; Dispose removes them. Pressing the button, or
 * anywhere outside the panel, disposes the popup and removes it from the interaction manager.
 * Clicks inside the panel are consumed, and toggling a checkbox sets baseInfo.bResetData.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiCheckBox;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiColoredFrame;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiColoredRect;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiPerformanceInfoList;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.interactions.JoglGuiInteraction;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JIInfoOptions extends JoglGuiInteraction
{
	private JoglInteractionManager iman;
	private JIPSENBaseInfo baseInfo;
	
	private JoglGuiLabel btn;
	private JoglGuiLabel lblOption1;
	private JoglGuiLabel lblOption2;
	private JoglGuiColoredRect background;
	private JoglGuiColoredFrame bgFrame;
	private JoglGuiCheckBox checkbox1;
	private JoglGuiCheckBox checkbox2;
	
	/**
	 * Guards Init and Dispose: Init sets it, Dispose removes the objects only while it is set and
	 * then clears it.
	 */
	private boolean bInitialized = false;
	
	public JIInfoOptions(JoglInteractionManager iman, JSOGraphicalUserInterface gui, JIPSENBaseInfo binfo, JoglGuiLabel btn) 
	{
		super(gui);
		
		this.iman = iman;
		this.baseInfo = binfo;
		this.btn = btn;
		
		setZLevel(-2.0f);
	}
	
	private boolean bUpdateScene = false;
	public boolean ShouldAnimate()
	{
		return bUpdateScene;
	}
	/**
	 * Builds the GUI objects on the first scene update after construction rather than in the
	 * constructor.
	 */
	public void UpdateScene(JoglScene scene) 
	{
		if(!bInitialized)
			Init(scene);
		
		bUpdateScene = false;
	}
	
	public void Init(JoglScene scene)
	{
		float aspect = (float)gui.getAspect();
		FontFormat ff = new FontFormat();
		ff.width = (0.03f/aspect) * (float)JoglGuiStyle.textScale;
		ff.height = 0.03f * (float)JoglGuiStyle.textScale;
		ff.align = FontFormat.ALIGN_LEFT;
		ff.setColor(1.0f, 1.0f, 1.0f);
		
		float textPadding = 0.005f;
		// Two rows of 0.05 times textScale each, e.g. 0.1 with textScale 1.
		float maxHeight = 0.1f * (float)JoglGuiStyle.textScale;
		float xoff = (float)btn.getRect().getX();
		float yoff = (float)btn.getRect().getY();
		background = new JoglGuiColoredRect();
		background.setCanTouch(true);
		// Right-aligns the 0.25-wide panel with the button, using the rect's z as the button
		// width: button x 0.7 and width 0.2 give panel x 0.65, spanning y from yoff minus
		// maxHeight to yoff.
		background.setRect(xoff + (float)btn.getRect().getZ() - 0.25f, yoff - maxHeight, 0.25f, maxHeight);
		background.setColor(JoglGuiStyle.backColor);
		background.setZLevel(2.0f);
		gui.AddGuiObject(background);
		
		bgFrame = new JoglGuiColoredFrame();
		bgFrame.setRect(xoff + (float)btn.getRect().getZ() - 0.25f, yoff - maxHeight, 0.25f, maxHeight);
		bgFrame.setLine(0.0025f/aspect, 0.0025f);
		bgFrame.setColor(0.65f, 0.65f, 0.65f);
		// The frame, labels and checkboxes use z-level 2.1, one step above the background's 2.0.
		bgFrame.setZLevel(2.1f);
		gui.AddGuiObject(bgFrame);
		
		lblOption1 = new JoglGuiLabel(ff.clone());
		// Labels start 0.03 right of the panel's left edge, leaving room for the checkboxes placed
		// at 0.01.
		lblOption1.setRect(xoff + (float)btn.getRect().getZ() - 0.22f, yoff - 0.05f * (float)JoglGuiStyle.textScale, 0.25f, 0.05f * (float)JoglGuiStyle.textScale);
		lblOption1.setText("Only Visible Attrs");
		lblOption1.setPadding(textPadding);
		lblOption1.setBackColor(JoglGuiStyle.transparentColor);
		lblOption1.setZLevel(2.1f);
		gui.AddGuiObject(lblOption1);
		
		lblOption2 = new JoglGuiLabel(ff.clone());
		lblOption2.setRect(xoff + (float)btn.getRect().getZ() - 0.22f, yoff - 0.1f * (float)JoglGuiStyle.textScale, 0.25f, 0.05f * (float)JoglGuiStyle.textScale);
		lblOption2.setText("Only Visible Cohorts");
		lblOption2.setPadding(textPadding);
		lblOption2.setBackColor(JoglGuiStyle.transparentColor);
		lblOption2.setZLevel(2.1f);
		gui.AddGuiObject(lblOption2);
		
		// Centres the 0.035-high checkbox in its row, e.g. textScale 1 gives (0.05 - 0.035) * 0.5
		// = 0.0075.
		float cbxYOff = (0.05f * (float)JoglGuiStyle.textScale - 0.035f) * 0.5f;
		
		checkbox1 = new JoglGuiCheckBox();
		checkbox1.setCanTouch(true);
		checkbox1.setRect(xoff + (float)btn.getRect().getZ() - 0.25f + 0.01f, yoff - 0.05f * (float)JoglGuiStyle.textScale + cbxYOff, 0.035f/aspect, 0.035f);
		checkbox1.setLineDims(0.0025f/aspect, 0.0025f);
		checkbox1.setColor(1.0f, 1.0f, 1.0f);
		checkbox1.setBackColor(JoglGuiStyle.disabledColor);
		// Initial state comes from the static flags, so the checkboxes show the current filter
		// state each time the popup is rebuilt.
		checkbox1.setChecked(JoglGuiPerformanceInfoList.bFilterVisCats);
		checkbox1.setZLevel(2.1f);
		gui.AddGuiObject(checkbox1);
		
		checkbox2 = new JoglGuiCheckBox();
		checkbox2.setCanTouch(true);
		checkbox2.setRect(xoff + (float)btn.getRect().getZ() - 0.25f + 0.01f, yoff - 0.1f * (float)JoglGuiStyle.textScale + cbxYOff, 0.035f/aspect, 0.035f);
		checkbox2.setLineDims(0.0025f/aspect, 0.0025f);
		checkbox2.setColor(1.0f, 1.0f, 1.0f);
		checkbox2.setBackColor(JoglGuiStyle.disabledColor);
		checkbox2.setChecked(JoglGuiPerformanceInfoList.bFilterVisCohorts);
		checkbox2.setZLevel(2.1f);
		gui.AddGuiObject(checkbox2);
		
		bInitialized = true;
	}
	
	public boolean mousePressed(JoglInputMouseEvent e) 
	{
		// Hit-tests every object under the pointer, not just the topmost one, so checkboxes over
		// the background still register.
		Vector<JoglGuiObject> jgo = gui.GetObjectsFromPos(e.getX(), e.getY());
		if(jgo != null)
		{
			if(jgo.contains(btn))
			{
				Dispose();
				iman.removeInteraction(this);
				return true;
			}
			else if(jgo.contains(background))
			{
				return true;
			}
			else
			{
				//close if clicked somewhere else
				Dispose();
				iman.removeInteraction(this);
			}
		}
		return false;
	}

	public boolean mouseReleased(JoglInputMouseEvent e) 
	{
		Vector<JoglGuiObject> jgo = gui.GetObjectsFromPos(e.getX(), e.getY());
		if(jgo.contains(btn))
			return true;
		else if(jgo.contains(background))
		{
			return true;
		}
		return false;
	}
	
	public boolean mouseClicked(JoglInputMouseEvent e) 
	{
		// A toggle writes the static flag and sets bResetData so the base info rebuilds its data.
		// Checkboxes lie inside the background, so such clicks also return true.
		Vector<JoglGuiObject> jgo = gui.GetObjectsFromPos(e.getX(), e.getY());
		if(jgo.contains(checkbox1))
		{
			checkbox1.setChecked(!checkbox1.getChecked());
			JoglGuiPerformanceInfoList.bFilterVisCats = checkbox1.getChecked();
			baseInfo.bResetData = true;
		}
		else if(jgo.contains(checkbox2))
		{
			checkbox2.setChecked(!checkbox2.getChecked());
			JoglGuiPerformanceInfoList.bFilterVisCohorts = checkbox2.getChecked();
			baseInfo.bResetData = true;
		}
		
		if(jgo.contains(btn))
		{
			return true;
		}
		else if(jgo.contains(background))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Safe to call repeatedly; it does not unregister the interaction, so callers also call
	 * iman.removeInteraction.
	 */
	public void Dispose()
	{
		if(bInitialized)
		{
			gui.RemoveGuiObject(lblOption1);
			gui.RemoveGuiObject(lblOption2);
			gui.RemoveGuiObject(checkbox1);
			gui.RemoveGuiObject(checkbox2);
			gui.RemoveGuiObject(bgFrame);
			gui.RemoveGuiObject(background);
			bInitialized = false;
		}		
	}
}
