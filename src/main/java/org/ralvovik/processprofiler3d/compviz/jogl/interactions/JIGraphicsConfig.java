/*
 * Builds and drives a graphics-settings overlay. Show creates four touchable value labels
 * (anti-aliasing, anisotropic filter, HQ geometry, HQ shaders), each with a right-aligned caption,
 * adds them to the GUI and records them in controls so that Hide can remove them. A click on a
 * toggle flips a boolean setting and saves preferences. A click on a sample label opens a
 * drop-down, and OnDropDownSelected parses the chosen value, stores it and rebuilds the overlay
 * with Hide then Show. Every visible change sets bUpdateScene, which ShouldAnimate reports until
 * UpdateScene clears it. RescaleGuiText changes the shared text scale and asks other interactions,
 * looked up by class, to refresh.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.List;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.JoglTextureAnisoFilterChange;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.gldatastructures.JoglTexture;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.settings.JoglGraphicsSettings;

public class JIGraphicsConfig extends JIOptionsPanel implements ITextboxInputListener, IDropDownListener
{
	private JoglPanel panel;
	private JoglScene scene;
	private boolean bVisible = false;
		
	private JoglGuiLabel antiAliasButton;								//button for anti-aliasing
	private JoglGuiLabel hqGeometryToggleButton;						//toggle button for HQ geometry
	private JoglGuiLabel hqShadersToggleButton;							//toggle button for HQ shaders
	private JoglGuiLabel tbxAnisoFilter;								//button for anisotropic filter
	
	private JoglGuiLabel lblAntiAlias;									//label for anti-aliasing
	private JoglGuiLabel lblHQGeometry;									//label for HQ geometry
	private JoglGuiLabel lblHQShaders;									//label for HQ Shaders
	private JoglGuiLabel lblAnisoFilter;								//label for anisotropic filter
	
	/**
	 * Only one label is highlighted at a time, because highlight always clears the previous one
	 * first.
	 */
	private JoglGuiLabel highlighted = null;							//currently highlighted button
	
	/**
	 * At most one drop-down is open, because OpenDropDownBox closes any existing box before
	 * creating a new one.
	 */
	private JIDropdownBox ddbox = null;									//drop-down box object
	/**
	 * Holds every object Show added to the GUI, so Hide removes exactly those. mousePressed and
	 * mouseReleased use it to decide which events this overlay claims.
	 */
	private Vector<JoglGuiObject> controls = new Vector<JoglGuiObject>();
	
	//create a graphics configuration overlay
	public JIGraphicsConfig(JoglPanel panel, JoglScene scene, JSOGraphicalUserInterface gui) 
	{
		super(gui);
		this.panel = panel;
		this.scene = scene;
	}

	public boolean isVisible()
	{
		return bVisible;
	}
	
	/**
	 * Adds new objects without removing any first, so a rebuild runs Hide before Show, as
	 * OnDropDownSelected does.
	 */
	public void Show()
	{
		JoglGraphicsSettings gsettings = panel.getGraphicsSettings();
		
		float aspect = (float)gui.getAspect();
		FontFormat ff = new FontFormat();
		// Width is divided by the aspect ratio so glyph proportions hold on wide screens; e.g.
		// aspect 2.0 and textScale 1 give width 0.015 and height 0.03.
		ff.width = (0.03f/aspect) * (float)JoglGuiStyle.textScale;
		ff.height = 0.03f * (float)JoglGuiStyle.textScale;
		ff.align = FontFormat.ALIGN_LEFT;
		ff.setColor(1.0f, 1.0f, 1.0f);
		FontFormat ff2 = new FontFormat();
		ff2.width = (0.03f/aspect) * (float)JoglGuiStyle.textScale;
		ff2.height = 0.03f * (float)JoglGuiStyle.textScale;
		ff2.align = FontFormat.ALIGN_RIGHT;
		ff2.setColor(1.0f, 1.0f, 1.0f);
		
		float textPadding = 0.005f;
		// Rows start at 0.85 and step down 0.1 each, giving 0.85, 0.75, 0.65 and 0.55 for the four
		// settings.
		float yoff = 0.85f;
		float colLabelWidth = 0.2f * (float)JoglGuiStyle.textScale;
		float colButtonWidth = 0.2f * (float)JoglGuiStyle.textScale;
		float colButtonX = 0.95f - colButtonWidth;
		// With textScale 1 the button column spans 0.75 to 0.95, and the right-aligned caption
		// column spans 0.545 to 0.745, ending 0.005 before the button.
		float colLabelX = colButtonX - colLabelWidth - 0.005f;
		
		antiAliasButton = new JoglGuiLabel(ff.clone());
		antiAliasButton.setCanTouch(true);
		antiAliasButton.setRect(colButtonX, yoff, colButtonWidth, 0.05f);
		// Shows the count in the same "Nx" form used by the drop-down entries, e.g. 4 becomes
		// "4x".
		antiAliasButton.setText(""+gsettings.GetAntiAliasingSamples() + "x");
		antiAliasButton.setPadding(textPadding);
		antiAliasButton.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(antiAliasButton);
		controls.add(antiAliasButton);
		
		lblAntiAlias = new JoglGuiLabel(ff2.clone());
		lblAntiAlias.setRect(colLabelX, yoff, colLabelWidth, 0.05f);
		lblAntiAlias.setText("Anti-aliasing");
		lblAntiAlias.setBackColor(JoglGuiStyle.transparentColor);
		gui.AddGuiObject(lblAntiAlias);
		controls.add(lblAntiAlias);
		
		yoff -= 0.1f;
		
		tbxAnisoFilter = new JoglGuiLabel(ff.clone());
		tbxAnisoFilter.setCanTouch(true);
		tbxAnisoFilter.setRect(colButtonX, yoff, colButtonWidth, 0.05f);
		tbxAnisoFilter.setText(""+gsettings.GetAnisotropicSamples() + "x");
		tbxAnisoFilter.setPadding(textPadding);
		tbxAnisoFilter.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(tbxAnisoFilter);
		controls.add(tbxAnisoFilter);
		
		lblAnisoFilter = new JoglGuiLabel(ff2.clone());
		lblAnisoFilter.setRect(colLabelX, yoff, colLabelWidth, 0.05f);
		lblAnisoFilter.setText("Anisotropic Filter");
		lblAnisoFilter.setBackColor(JoglGuiStyle.transparentColor);
		gui.AddGuiObject(lblAnisoFilter);
		controls.add(lblAnisoFilter);
		
		yoff -= 0.1f;
		
		hqGeometryToggleButton = new JoglGuiLabel(ff.clone());
		hqGeometryToggleButton.setCanTouch(true);
		hqGeometryToggleButton.setRect(colButtonX, yoff, colButtonWidth, 0.05f);
		if(gsettings.bHQGeometry)
			hqGeometryToggleButton.setText("On");
		else hqGeometryToggleButton.setText("Off");
		hqGeometryToggleButton.setPadding(textPadding);
		hqGeometryToggleButton.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(hqGeometryToggleButton);
		controls.add(hqGeometryToggleButton);
		
		lblHQGeometry = new JoglGuiLabel(ff2.clone());
		lblHQGeometry.setRect(colLabelX, yoff, colLabelWidth, 0.05f);
		lblHQGeometry.setText("HQ Geometry");
		lblHQGeometry.setBackColor(JoglGuiStyle.transparentColor);
		gui.AddGuiObject(lblHQGeometry);
		controls.add(lblHQGeometry);
		
		yoff -= 0.1f;
		
		hqShadersToggleButton = new JoglGuiLabel(ff.clone());
		hqShadersToggleButton.setCanTouch(true);
		hqShadersToggleButton.setRect(colButtonX, yoff, colButtonWidth, 0.05f);
		if(gsettings.bHQShaders)
			hqShadersToggleButton.setText("On");
		else hqShadersToggleButton.setText("Off");
		hqShadersToggleButton.setPadding(textPadding);
		hqShadersToggleButton.setBackColor(JoglGuiStyle.backColor);
		gui.AddGuiObject(hqShadersToggleButton);
		controls.add(hqShadersToggleButton);
		
		lblHQShaders = new JoglGuiLabel(ff2.clone());
		lblHQShaders.setRect(colLabelX, yoff, colLabelWidth, 0.05f);
		lblHQShaders.setText("HQ Shaders");
		lblHQShaders.setBackColor(JoglGuiStyle.transparentColor);
		gui.AddGuiObject(lblHQShaders);
		controls.add(lblHQShaders);
		
		yoff -= 0.1f;
		
		bVisible = true;
	}

	/**
	 * Leaves ddbox and highlighted untouched; only the objects recorded by Show are removed.
	 */
	public void Hide()
	{
		for(JoglGuiObject jgo : controls)
			gui.RemoveGuiObject(jgo);
		controls.clear();
		bVisible = false;
	}
	
	/**
	 * Set by any change that needs a redraw; cleared only in UpdateScene.
	 */
	private boolean bUpdateScene = false;
	public boolean ShouldAnimate()
	{
		return bUpdateScene;
	}
	/**
	 * While visible, re-reads both sample counts so the labels show what the settings report
	 * rather than what was picked.
	 */
	public void UpdateScene(JoglScene scene)
	{
		if(bVisible)
		{
			JoglGraphicsSettings gsettings = panel.getGraphicsSettings();
			
			antiAliasButton.setText(""+gsettings.GetAntiAliasingSamples() + "x");
			tbxAnisoFilter.setText(""+gsettings.GetAnisotropicSamples() + "x");
		}
		bUpdateScene = false;
	}
	
	public boolean mousePressed(JoglInputMouseEvent e) 
	{
		// Claims the press only when it lands on one of this overlay's objects, so presses
		// elsewhere stay available to other interactions.
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		if(jgo != null && controls.contains(jgo))
		{
			return true;
		}
		return false;
	}
	
	public boolean mouseReleased(JoglInputMouseEvent e) 
	{
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		if(jgo != null && controls.contains(jgo))
			return true;
		return false;
	}
	
	/**
	 * Matches only the four value labels; captions and empty space fall through to false.
	 */
	public boolean mouseClicked(JoglInputMouseEvent e) 
	{
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		if(jgo != null)
		{
			JoglGraphicsSettings gsettings = panel.getGraphicsSettings();
			
			if(jgo == hqGeometryToggleButton)
			{
				//switch the high-quality geometry mode
				gsettings.bHQGeometry = !gsettings.bHQGeometry;
				// Saved immediately so the toggle persists without a separate save step.
				gsettings.SavePreferences();
				if(gsettings.bHQGeometry)
					hqGeometryToggleButton.setText("On");
				else hqGeometryToggleButton.setText("Off");
				
				//make sure that all network views reload their meshes
				JSOPetriNet net = (JSOPetriNet)scene.findSceneObject(JSOPetriNet.class);
				if(net != null)
				{
					for(JSOSubNet jsn : net.getAllSubNets())
						jsn.ReloadMeshes();
				}
				
				//make sure that edge view containers get recreated
				JIPSENEdgeVisDriver edriver = (JIPSENEdgeVisDriver)panel.getInteractionManager().findInteraction(JIPSENEdgeVisDriver.class);
				if(edriver != null)
					edriver.setEdgeVisMethod(edriver.GetEdgeVisMethodName());
				
				bUpdateScene = true;
				
				return true;
			}
			else if(jgo == antiAliasButton)
			{
				//open drop-down menu with anti-alias samples
				Vector<String> lst = new Vector<String>();
				// Entries must be a number followed by "x", because OnDropDownSelected strips the
				// "x" and parses the rest.
				lst.add("1x");
				lst.add("2x");
				lst.add("4x");
				lst.add("8x");
				lst.add("16x");
				lst.add("32x");
				OpenDropDownBox(antiAliasButton, lst);
				bUpdateScene = true;
				return true;
			}
			else if(jgo == tbxAnisoFilter)
			{
				//open drop-down menu with anisotropic samples
				Vector<String> lst = new Vector<String>();
				// The anisotropic list stops at 16x, one step shorter than the anti-aliasing list.
				lst.add("1x");
				lst.add("2x");
				lst.add("4x");
				lst.add("8x");
				lst.add("16x");
				OpenDropDownBox(tbxAnisoFilter, lst);
				bUpdateScene = true;
				return true;
			}
			else if(jgo == hqShadersToggleButton)
			{
				//switch the high-quality shader mode
				gsettings.bHQShaders = !gsettings.bHQShaders;
				gsettings.SavePreferences();
				if(gsettings.bHQShaders)
					hqShadersToggleButton.setText("On");
				else hqShadersToggleButton.setText("Off");
				
				bUpdateScene = true;
				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * With an empty list no box is created, but the redraw flag is still set.
	 */
	private void OpenDropDownBox(JoglGuiLabel label, List<String> vals)
	{
		if(ddbox != null)
			CloseDropDownBox();
		
		if(!vals.isEmpty())
		{
			JoglVectord4 pos = label.getRect();
			ddbox = new JIDropdownBox(panel.getInteractionManager(),gui, label, vals);
			ddbox.addDropDownListener(this);
			// Positioned at the label's x, offset from its y by the label height 0.05; width
			// matches the button column, 0.2 times textScale.
			ddbox.setPosition((float)pos.getX(), (float)pos.getY() + 0.05f);
			ddbox.setWidth(0.2f * (float)JoglGuiStyle.textScale);
			ddbox.setTextSize(0.03f);
			
			// Registered with the interaction manager so the box gets input; CloseDropDownBox
			// unregisters and disposes it.
			panel.getInteractionManager().addInteraction(ddbox);
		}
		
		bUpdateScene = true;
	}
	/**
	 * Expects ddbox to be non-null; OpenDropDownBox and OnDropDownSelected call it only when a box
	 * is open.
	 */
	private void CloseDropDownBox()
	{
		panel.getInteractionManager().removeInteraction(ddbox);
		ddbox.Dispose();
		ddbox = null;
	}
	
	/**
	 * Events from any box other than the current ddbox are ignored. A null value changes no
	 * setting, but the box still closes and the overlay is rebuilt.
	 */
	@Override
	public void OnDropDownSelected(JIDropdownBox ddb, String val) 
	{
		//only react if this is the correct drop down box
		if(ddbox == ddb)
		{
			if(val != null)
			{
				JoglGraphicsSettings gsettings = panel.getGraphicsSettings();
				
				//for anti-alias button
				if(ddb.getOwner() == antiAliasButton)
				{
					//save new setting
					String sampleNumStr = val.replace("x", "");
					int sampleNum = Integer.parseInt(sampleNumStr);
					gsettings.setMultiSamples(sampleNum);
					gsettings.SavePreferences();
				}
				
				//for anisotropic filter
				if(ddb.getOwner() == tbxAnisoFilter)
				{
					//save new setting
					String sampleNumStr = val.replace("x", "");
					int sampleNum = Integer.parseInt(sampleNumStr);
					gsettings.setAnisoSamples(sampleNum);
					gsettings.SavePreferences();
					
					//queue an aniso filter change pre-render task for every loaded texture,
					//so that anisotropic filter values are updated
					int anisoSamples = gsettings.GetAnisotropicSamples();
					// Every registered resource that is a JoglTexture gets a filter-change task in
					// panel.prerenderTasks; other resource types are skipped.
					for(String s : JoglResourceManager.GetResourceNames())
					{
						Object o = JoglResourceManager.GetResource(s);
						if(o instanceof JoglTexture)
						{
							JoglTexture tex = (JoglTexture)o;
							JoglTextureAnisoFilterChange fc = new JoglTextureAnisoFilterChange(tex, anisoSamples);
							panel.prerenderTasks.add(fc);
						}
					}
				}
				
			}
			
			//finally, close the drop-down box and force a re-draw
			//(ensuring that gui elements are redrawn to reflect changes)
			CloseDropDownBox();
			Hide();
			Show();
			bUpdateScene = true;
		}
	}
	
	/**
	 * Only the four value labels highlight; any other object, or no object, clears the highlight.
	 */
	public void mouseMoved(JoglInputMouseEvent e) 
	{
		JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
		if(jgo != null)
		{
			if(jgo == hqGeometryToggleButton)
				highlight(hqGeometryToggleButton);
			else if(jgo == antiAliasButton)
				highlight(antiAliasButton);
			else if(jgo == hqShadersToggleButton)
				highlight(hqShadersToggleButton);
			else if(jgo == tbxAnisoFilter)
				highlight(tbxAnisoFilter);
			else unHighlight();
		}
		else
		{
			unHighlight();
		}
	}
	
	/**
	 * Restores the previous label's back color before highlighting, and sets the redraw flag on
	 * every call, even for the same label.
	 */
	private void highlight(JoglGuiLabel label)
	{
		unHighlight();
		label.setBackColor(JoglGuiStyle.highlightColor);
		highlighted = label;
		bUpdateScene = true;
	}
	private void unHighlight()
	{
		// The flag is set only when something was actually highlighted, so moving over empty space
		// does not trigger redraws.
		if(highlighted != null)
		{
			highlighted.setBackColor(JoglGuiStyle.backColor);
			highlighted = null;
			bUpdateScene = true;
		}
	}

	@Override
	public void OnTextInputFinished(JITextboxInput jti) 
	{
		String txt = jti.getText();
		// The typed text is taken as the new scale, e.g. "1.5" makes text 1.5 times larger;
		// non-numeric text makes parseDouble throw NumberFormatException.
		double val = Double.parseDouble(txt);
		
		RescaleGuiText(val);
	}

	public void RescaleGuiText(double val)
	{
		// textScale is static and shared, so every later font and layout calculation that reads
		// it, such as those in Show, uses the new value.
		JoglGuiStyle.textScale = val;
		// Each dependent interaction is looked up by class and refreshed; any that is not
		// registered is skipped.
		JIPSENFilter jipf = (JIPSENFilter)panel.getInteractionManager().findInteraction(JIPSENFilter.class);
		if(jipf != null)
			jipf.UpdateFilters();
		JIPSENBaseInfo jibi = (JIPSENBaseInfo)panel.getInteractionManager().findInteraction(JIPSENBaseInfo.class);
		if(jibi != null)
			jibi.UpdateBaseInfo(scene);
		JIOptionsPanelManager jiopm = (JIOptionsPanelManager)panel.getInteractionManager().findInteraction(JIOptionsPanelManager.class);
		if(jiopm != null)
			jiopm.UpdateOptionsPanel();
		JISelection jis = (JISelection)panel.getInteractionManager().findInteraction(JISelection.class);
		if(jis != null)
			jis.UpdateSelectionText();
	}
}
