/*
 * Builds an options panel of label and button rows in the GUI overlay, one row per setting of the
 * transition, edge, trajectory and replay visualization drivers and the layout editor, all looked
 * up through the interaction manager. Clicking a button opens a dropdown list, or a numeric text
 * box for the trajectory scale. The chosen value goes to the matching driver, and the whole panel
 * is then hidden and rebuilt so that rows appear or vanish to match the new settings. Show must
 * run before any mouse handler can match a button, because Show assigns the driver and button
 * fields. The controls vector records every object Show adds, so Hide can remove them and the
 * press and release handlers can tell whether the pointer is on this panel. A shared bUpdateScene
 * flag records that something visible changed; ShouldAnimate reports it and UpdateScene clears it.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.List;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiTextbox;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisMagnetLineGroup;
import org.ralvovik.processprofiler3d.compviz.methods.EdgeDataVisualisationMethodCollection;
import org.ralvovik.processprofiler3d.compviz.methods.TransitionDataVisualisationMethodCollection;
import org.ralvovik.processprofiler3d.maths.ScaleTransforms;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * Acts as the listener for the dropdown boxes it opens and for the numeric text input, so
 * selections come back through OnDropDownSelected and OnTextInputFinished.
 */
public class JIPSENVis extends JIOptionsPanel implements IDropDownListener, ITextboxInputListener
{
  private JoglScene scene;
  private JoglInteractionManager iman;

  /**
   * The four driver references stay null until Show looks them up; Show refreshes them on every
   * call, including each rebuild after a selection.
   */
  private JIPSENTransVisDriver tdriver = null;
  private JIPSENEdgeVisDriver edriver = null;
  private JIPSENTrajectoryVisDriver jptv = null;
  private JILogReplay jlr = null;

  /**
   * True between Show and Hide; isVisible reports it.
   */
  private boolean bVisible = false;

  private JoglGuiLabel btnEditLayout;
  private JoglGuiLabel btnVisModeTransition;
  private JoglGuiLabel btnVisModeEdge;
  private JoglGuiLabel btnVisModeTrajectory;
  private JoglGuiLabel btnVisModeReplay;

  private JoglGuiLabel btnTransitionVisLabel1;
  private JoglGuiLabel btnTransitionVisLabel2;
  private JoglGuiLabel btnTransitionVisNorm1;
  private JoglGuiLabel btnTransitionVisNorm2;
  private JoglGuiLabel btnTransitionVisScale1;
  private JoglGuiLabel btnTransitionVisScale2;
  private JoglGuiLabel btnTransitionVisDoubleCode;
  
  private JoglGuiLabel btnEdgeVisLabel1;
  private JoglGuiLabel btnEdgeVisScale1;
  private JoglGuiLabel btnEdgeVisNorm1;

  private JoglGuiLabel btnTrajectoryVisColor1;
  private JoglGuiTextbox btnTrajectoryVisScale1;

  private JoglGuiLabel btnEdgeVisMerge;
  
  private JoglGuiLabel lblEditLayout;
  private JoglGuiLabel lblVisModeTransition;
  private JoglGuiLabel lblTransitionVisLabel1;
  private JoglGuiLabel lblTransitionVisLabel2;
  private JoglGuiLabel lblVisModeEdge;
  private JoglGuiLabel lblEdgeVisLabel1;
  private JoglGuiLabel lblVisModeTrajectory;
  private JoglGuiLabel lblTransitionVisNorm1;
  private JoglGuiLabel lblTransitionVisNorm2;
  private JoglGuiLabel lblTransitionVisScale1;
  private JoglGuiLabel lblTransitionVisScale2;
  private JoglGuiLabel lblTransitionVisDoubleCodeMode;
  
  private JoglGuiLabel lblEdgeVisScale1;
  private JoglGuiLabel lblEdgeVisNorm1;
  private JoglGuiLabel lblTrajectoryVisColor1;
  private JoglGuiLabel lblTrajectoryVisScale1;

  private JoglGuiLabel lblEdgeVisMerge;
  private JoglGuiLabel lblVisModeReplay;

  /**
   * The button currently drawn with the highlight colour, or null; unHighlight needs it to restore
   * the normal back colour.
   */
  private JoglGuiLabel highlighted = null;

  /**
   * At most one dropdown is open at a time; OpenDropDownBox closes any existing box before it
   * assigns a new one.
   */
  private JIDropdownBox ddbox = null;

  /**
   * Only objects added here are removed by Hide, so every object passed to gui.AddGuiObject must
   * also be added to this vector, or it stays on screen after the panel closes.
   */
  private Vector<JoglGuiObject> controls = new Vector<JoglGuiObject>();

  public JIPSENVis(JoglInteractionManager iman, JoglScene scene, JSOGraphicalUserInterface gui)
  {
    super(gui);
    this.scene = scene;
    this.iman = iman;
  }

  @Override
  public boolean isVisible()
  {
    return bVisible;
  }

  @Override
  public void Show()
  {
    // Every Show dereferences tdriver and edriver without a check, so those two interactions must
    // be registered. jptv and jlr may be null, and their rows are then left out.
    tdriver = (JIPSENTransVisDriver) iman.findInteraction(JIPSENTransVisDriver.class);
    edriver = (JIPSENEdgeVisDriver) iman.findInteraction(JIPSENEdgeVisDriver.class);
    jptv = (JIPSENTrajectoryVisDriver)iman.findInteraction(JIPSENTrajectoryVisDriver.class);
    jlr = (JILogReplay)iman.findInteraction(JILogReplay.class);

    // Dividing the glyph width by the aspect ratio keeps characters in proportion on wide screens.
    // For example, aspect 1.6 and textScale 1 give a width of 0.03 / 1.6 = 0.01875 and a height of
    // 0.03.
    float aspect = (float)gui.getAspect();
    FontFormat ff = new FontFormat();
    ff.width = 0.03f / aspect  * (float)JoglGuiStyle.textScale;
    ff.height = 0.03f  * (float)JoglGuiStyle.textScale;
    ff.align = FontFormat.ALIGN_LEFT;
    ff.setColor(1, 1, 1);

    // Labels use this right-aligned format so their text ends next to the button column, while the
    // buttons use the left-aligned ff.
    FontFormat ff2 = new FontFormat();
    ff2.width = 0.03f / aspect * (float)JoglGuiStyle.textScale;;
    ff2.height = 0.03f * (float)JoglGuiStyle.textScale;;
    ff2.align = FontFormat.ALIGN_RIGHT;
    ff2.setColor(1, 1, 1);

    // posy starts at the top row and drops 0.1 after each row that is placed. With textScale 1 the
    // button column starts at x 0.95 - 0.2 = 0.75 and the label column at 0.75 - 0.2 - 0.005 =
    // 0.545, leaving a 0.005 gap between them.
    float textPadding = 0.005f;
    float posy = 0.85f;
    float colLabelWidth = 0.2f * (float)JoglGuiStyle.textScale;
    float colButtonWidth = 0.2f * (float)JoglGuiStyle.textScale;
    float colButtonX = 0.95f - colButtonWidth;
    float colLabelX = colButtonX - colLabelWidth - 0.005f;

    // The Edit Layout row appears only when a JIMoveModelElement interaction is registered;
    // without it, posy is not lowered and every later row moves up one slot.
    JIMoveModelElement jmt = (JIMoveModelElement)iman.findInteraction(JIMoveModelElement.class);
    if (jmt != null)
    {
      lblEditLayout = new JoglGuiLabel(ff2.clone());
      lblEditLayout.setRect(colLabelX, posy, colLabelWidth, 0.05f);
      lblEditLayout.setText("Edit Layout");
      lblEditLayout.setBackColor(JoglGuiStyle.transparentColor);
      gui.AddGuiObject(lblEditLayout);
      controls.add(lblEditLayout);
      
      btnEditLayout = new JoglGuiLabel(ff.clone());
      btnEditLayout.setCanTouch(true);
      btnEditLayout.setRect(colButtonX, posy, colButtonWidth, 0.05f);
      // The button shows the editor's current state, and the dropdown later offers the same two
      // strings.
      if (jmt.IsEnabled()) btnEditLayout.setText("Enabled");
      else btnEditLayout.setText("Disabled");
      btnEditLayout.setPadding(textPadding);
      btnEditLayout.setBackColor(JoglGuiStyle.backColor);
      gui.AddGuiObject(btnEditLayout);
      controls.add(btnEditLayout);
      
      posy -= 0.1f;
    }

    lblVisModeTransition = new JoglGuiLabel(ff2.clone());
    lblVisModeTransition.setRect(colLabelX, posy, colLabelWidth, 0.05f);
    lblVisModeTransition.setText("Transition Visualization");
    lblVisModeTransition.setBackColor(JoglGuiStyle.transparentColor);
    gui.AddGuiObject(lblVisModeTransition);
    controls.add(lblVisModeTransition);

    btnVisModeTransition = new JoglGuiLabel(ff.clone());
    btnVisModeTransition.setCanTouch(true);
    btnVisModeTransition.setRect(colButtonX, posy, colButtonWidth, 0.05f);
    btnVisModeTransition.setText(tdriver.GetTransitionVisMethodName());
    btnVisModeTransition.setPadding(textPadding);
    btnVisModeTransition.setBackColor(JoglGuiStyle.backColor);
    gui.AddGuiObject(btnVisModeTransition);
    controls.add(btnVisModeTransition);

    posy -= 0.1f;
    // The axis, normalization and dual coding rows appear only when some transition method other
    // than "None" is selected; Show runs again after each selection, so switching to "None"
    // removes them.
    if (!tdriver.GetTransitionVisMethodName().equals("None"))
    {
      if (tdriver.HasLabel1())
      {
        lblTransitionVisLabel1 = new JoglGuiLabel(ff2.clone());
        lblTransitionVisLabel1.setRect(colLabelX, posy, colLabelWidth, 0.05f);
        lblTransitionVisLabel1.setText("X-Axis");
        lblTransitionVisLabel1.setBackColor(JoglGuiStyle.transparentColor);
        gui.AddGuiObject(lblTransitionVisLabel1);
        controls.add(lblTransitionVisLabel1);

        btnTransitionVisLabel1 = new JoglGuiLabel(ff.clone());
        btnTransitionVisLabel1.setCanTouch(true);
        btnTransitionVisLabel1.setRect(colButtonX, posy, colButtonWidth, 0.05f);
        btnTransitionVisLabel1.setText(tdriver.GetLabel1Name());
        btnTransitionVisLabel1.setPadding(textPadding);
        btnTransitionVisLabel1.setBackColor(JoglGuiStyle.backColor);
        gui.AddGuiObject(btnTransitionVisLabel1);
        controls.add(btnTransitionVisLabel1);

        posy -= 0.1f;
        
        // the scale selector is built but not added to the panel
        lblTransitionVisScale1 = new JoglGuiLabel(ff2.clone());
        lblTransitionVisScale1.setRect(colLabelX, posy, colLabelWidth, 0.05f);
        lblTransitionVisScale1.setText("Scale");
        lblTransitionVisScale1.setBackColor(JoglGuiStyle.transparentColor);

        btnTransitionVisScale1 = new JoglGuiLabel(ff.clone());
        btnTransitionVisScale1.setCanTouch(true);
        btnTransitionVisScale1.setRect(colButtonX, posy, colButtonWidth, 0.05f);
        btnTransitionVisScale1.setText(tdriver.getScaleMode1());
        btnTransitionVisScale1.setPadding(textPadding);
        btnTransitionVisScale1.setBackColor(JoglGuiStyle.backColor);

        // This Normalization row takes the same posy as the scale row built just above it, so it
        // fills that slot on screen.
        lblTransitionVisNorm1 = new JoglGuiLabel(ff2.clone());
        lblTransitionVisNorm1.setRect(colLabelX, posy, colLabelWidth, 0.05f);
        lblTransitionVisNorm1.setText("Normalization");
        lblTransitionVisNorm1.setBackColor(JoglGuiStyle.transparentColor);
        gui.AddGuiObject(lblTransitionVisNorm1);
        controls.add(lblTransitionVisNorm1);

        btnTransitionVisNorm1 = new JoglGuiLabel(ff.clone());
        btnTransitionVisNorm1.setCanTouch(true);
        btnTransitionVisNorm1.setRect(colButtonX, posy, colButtonWidth, 0.05f);
        btnTransitionVisNorm1.setText(tdriver.getNormalizationMode1());
        btnTransitionVisNorm1.setPadding(textPadding);
        btnTransitionVisNorm1.setBackColor(JoglGuiStyle.backColor);
        gui.AddGuiObject(btnTransitionVisNorm1);
        controls.add(btnTransitionVisNorm1);

        posy -= 0.1f;
      }
      // Dual Coding is offered only together with the second axis, so it sits inside this block.
      if (tdriver.HasLabel2())
      {
        lblTransitionVisLabel2 = new JoglGuiLabel(ff2.clone());
        lblTransitionVisLabel2.setRect(colLabelX, posy, colLabelWidth, 0.05f);
        lblTransitionVisLabel2.setText("Y-Axis");
        lblTransitionVisLabel2.setBackColor(JoglGuiStyle.transparentColor);
        gui.AddGuiObject(lblTransitionVisLabel2);
        controls.add(lblTransitionVisLabel2);

        btnTransitionVisLabel2 = new JoglGuiLabel(ff.clone());
        btnTransitionVisLabel2.setCanTouch(true);
        btnTransitionVisLabel2.setRect(colButtonX, posy, colButtonWidth, 0.05f);
        btnTransitionVisLabel2.setText(tdriver.GetLabel2Name());
        btnTransitionVisLabel2.setPadding(textPadding);
        btnTransitionVisLabel2.setBackColor(JoglGuiStyle.backColor);
        gui.AddGuiObject(btnTransitionVisLabel2);
        controls.add(btnTransitionVisLabel2);

        posy -= 0.1f;
        
        // the scale selector is built but not added to the panel
        lblTransitionVisScale2 = new JoglGuiLabel(ff2.clone());
        lblTransitionVisScale2.setRect(colLabelX, posy, colLabelWidth, 0.05f);
        lblTransitionVisScale2.setText("Scale");
        lblTransitionVisScale2.setBackColor(JoglGuiStyle.transparentColor);

        btnTransitionVisScale2 = new JoglGuiLabel(ff.clone());
        btnTransitionVisScale2.setCanTouch(true);
        btnTransitionVisScale2.setRect(colButtonX, posy, colButtonWidth, 0.05f);
        btnTransitionVisScale2.setText(tdriver.getScaleMode2());
        btnTransitionVisScale2.setPadding(textPadding);
        btnTransitionVisScale2.setBackColor(JoglGuiStyle.backColor);
        
        lblTransitionVisNorm2 = new JoglGuiLabel(ff2.clone());
        lblTransitionVisNorm2.setRect(colLabelX, posy, colLabelWidth, 0.05f);
        lblTransitionVisNorm2.setText("Normalization");
        lblTransitionVisNorm2.setBackColor(JoglGuiStyle.transparentColor);
        gui.AddGuiObject(lblTransitionVisNorm2);
        controls.add(lblTransitionVisNorm2);

        btnTransitionVisNorm2 = new JoglGuiLabel(ff.clone());
        btnTransitionVisNorm2.setCanTouch(true);
        btnTransitionVisNorm2.setRect(colButtonX, posy, colButtonWidth, 0.05f);
        btnTransitionVisNorm2.setText(tdriver.getNormalizationMode2());
        btnTransitionVisNorm2.setPadding(textPadding);
        btnTransitionVisNorm2.setBackColor(JoglGuiStyle.backColor);
        gui.AddGuiObject(btnTransitionVisNorm2);
        controls.add(btnTransitionVisNorm2);

        posy -= 0.1f;
        
        lblTransitionVisDoubleCodeMode = new JoglGuiLabel(ff2.clone());
        lblTransitionVisDoubleCodeMode.setRect(colLabelX, posy, colLabelWidth, 0.05f);
        lblTransitionVisDoubleCodeMode.setText("Dual Coding");
        lblTransitionVisDoubleCodeMode.setBackColor(JoglGuiStyle.transparentColor);
        gui.AddGuiObject(lblTransitionVisDoubleCodeMode);
        controls.add(lblTransitionVisDoubleCodeMode);

        btnTransitionVisDoubleCode = new JoglGuiLabel(ff.clone());
        btnTransitionVisDoubleCode.setCanTouch(true);
        btnTransitionVisDoubleCode.setRect(colButtonX, posy, colButtonWidth, 0.05f);
        btnTransitionVisDoubleCode.setText(tdriver.getDoubleCodeMode());
        btnTransitionVisDoubleCode.setPadding(textPadding);
        btnTransitionVisDoubleCode.setBackColor(JoglGuiStyle.backColor);
        gui.AddGuiObject(btnTransitionVisDoubleCode);
        controls.add(btnTransitionVisDoubleCode);

        posy -= 0.1f;
      }
    }

    lblVisModeEdge = new JoglGuiLabel(ff2.clone());
    lblVisModeEdge.setRect(colLabelX, posy, colLabelWidth, 0.05f);
    lblVisModeEdge.setText("Edge Visualization");
    lblVisModeEdge.setBackColor(JoglGuiStyle.transparentColor);
    gui.AddGuiObject(lblVisModeEdge);
    controls.add(lblVisModeEdge);

    btnVisModeEdge = new JoglGuiLabel(ff.clone());
    btnVisModeEdge.setCanTouch(true);
    btnVisModeEdge.setRect(colButtonX, posy, colButtonWidth, 0.05f);
    btnVisModeEdge.setText(edriver.GetEdgeVisMethodName());
    btnVisModeEdge.setPadding(textPadding);
    btnVisModeEdge.setBackColor(JoglGuiStyle.backColor);
    gui.AddGuiObject(btnVisModeEdge);
    controls.add(btnVisModeEdge);

    posy -= 0.1f;
    // The edge options, including Merging, appear only when an edge method other than "None" is
    // selected and the edge driver reports a first label.
    if ((!edriver.GetEdgeVisMethodName().equals("None")))
    {
      if (edriver.HasLabel1())
      {
        lblEdgeVisLabel1 = new JoglGuiLabel(ff2.clone());
        lblEdgeVisLabel1.setRect(colLabelX, posy, colLabelWidth, 0.05f);
        lblEdgeVisLabel1.setText("Arc Height");
        lblEdgeVisLabel1.setBackColor(JoglGuiStyle.transparentColor);
        gui.AddGuiObject(lblEdgeVisLabel1);
        controls.add(lblEdgeVisLabel1);

        btnEdgeVisLabel1 = new JoglGuiLabel(ff.clone());
        btnEdgeVisLabel1.setCanTouch(true);
        btnEdgeVisLabel1.setRect(colButtonX, posy, colButtonWidth, 0.05f);
        btnEdgeVisLabel1.setText(edriver.GetLabel1Name());
        btnEdgeVisLabel1.setPadding(textPadding);
        btnEdgeVisLabel1.setBackColor(JoglGuiStyle.backColor);
        gui.AddGuiObject(btnEdgeVisLabel1);
        controls.add(btnEdgeVisLabel1);

        posy -= 0.1f;
        
        // the scale selector is built but not added to the panel
        lblEdgeVisScale1 = new JoglGuiLabel(ff2.clone());
        lblEdgeVisScale1.setRect(colLabelX, posy, colLabelWidth, 0.05f);
        lblEdgeVisScale1.setText("Scale");
        lblEdgeVisScale1.setBackColor(JoglGuiStyle.transparentColor);

        btnEdgeVisScale1 = new JoglGuiLabel(ff.clone());
        btnEdgeVisScale1.setCanTouch(true);
        btnEdgeVisScale1.setRect(colButtonX, posy, colButtonWidth, 0.05f);
        btnEdgeVisScale1.setText(edriver.getScaleMode());
        btnEdgeVisScale1.setPadding(textPadding);
        btnEdgeVisScale1.setBackColor(JoglGuiStyle.backColor);
        
        // Same slot as the edge scale row above, as in the transition block.
        lblEdgeVisNorm1 = new JoglGuiLabel(ff2.clone());
        lblEdgeVisNorm1.setRect(colLabelX, posy, colLabelWidth, 0.05f);
        lblEdgeVisNorm1.setText("Normalization");
        lblEdgeVisNorm1.setBackColor(JoglGuiStyle.transparentColor);
        gui.AddGuiObject(lblEdgeVisNorm1);
        controls.add(lblEdgeVisNorm1);

        btnEdgeVisNorm1 = new JoglGuiLabel(ff.clone());
        btnEdgeVisNorm1.setCanTouch(true);
        btnEdgeVisNorm1.setRect(colButtonX, posy, colButtonWidth, 0.05f);
        btnEdgeVisNorm1.setText(edriver.getNormalizationMode());
        btnEdgeVisNorm1.setPadding(textPadding);
        btnEdgeVisNorm1.setBackColor(JoglGuiStyle.backColor);
        gui.AddGuiObject(btnEdgeVisNorm1);
        controls.add(btnEdgeVisNorm1);

        posy -= 0.1f;
        
        lblEdgeVisMerge = new JoglGuiLabel(ff2.clone());
        lblEdgeVisMerge.setRect(colLabelX, posy, colLabelWidth, 0.05f);
        lblEdgeVisMerge.setText("Merging");
        lblEdgeVisMerge.setBackColor(JoglGuiStyle.transparentColor);
        gui.AddGuiObject(lblEdgeVisMerge);
        controls.add(lblEdgeVisMerge);

        btnEdgeVisMerge = new JoglGuiLabel(ff.clone());
        btnEdgeVisMerge.setCanTouch(true);
        btnEdgeVisMerge.setRect(colButtonX, posy, colButtonWidth, 0.05f);
        // The button text comes from the static grouping flag on JSODataVisMagnetLineGroup, which
        // OnDropDownSelected also writes.
        if (JSODataVisMagnetLineGroup.bAllowGrouping) btnEdgeVisMerge.setText("Enabled");
        else btnEdgeVisMerge.setText("Disabled");
        btnEdgeVisMerge.setPadding(textPadding);
        btnEdgeVisMerge.setBackColor(JoglGuiStyle.backColor);
        gui.AddGuiObject(btnEdgeVisMerge);
        controls.add(btnEdgeVisMerge);

        posy -= 0.1f;
      }
    }

    if (jptv != null)
    {
      lblVisModeTrajectory = new JoglGuiLabel(ff2.clone());
      lblVisModeTrajectory.setRect(colLabelX, posy, colLabelWidth, 0.05f);
      lblVisModeTrajectory.setText("Trajectory Visualization");
      lblVisModeTrajectory.setBackColor(JoglGuiStyle.transparentColor);
      gui.AddGuiObject(lblVisModeTrajectory);
      controls.add(lblVisModeTrajectory);

      btnVisModeTrajectory = new JoglGuiLabel(ff.clone());
      btnVisModeTrajectory.setCanTouch(true);
      btnVisModeTrajectory.setRect(colButtonX, posy, colButtonWidth, 0.05f);
      btnVisModeTrajectory.setText(jptv.getVisMode());
      btnVisModeTrajectory.setPadding(textPadding);
      btnVisModeTrajectory.setBackColor(JoglGuiStyle.backColor);
      gui.AddGuiObject(btnVisModeTrajectory);
      controls.add(btnVisModeTrajectory);

      posy -= 0.1f;

      // The colour and scale rows appear only while the trajectory driver reports itself visible.
      if (jptv.isVisible())
      {
        lblTrajectoryVisColor1 = new JoglGuiLabel(ff2.clone());
        lblTrajectoryVisColor1.setRect(colLabelX, posy, colLabelWidth, 0.05f);
        lblTrajectoryVisColor1.setText("Color");
        lblTrajectoryVisColor1.setBackColor(JoglGuiStyle.transparentColor);
        gui.AddGuiObject(lblTrajectoryVisColor1);
        controls.add(lblTrajectoryVisColor1);

        btnTrajectoryVisColor1 = new JoglGuiLabel(ff.clone());
        btnTrajectoryVisColor1.setCanTouch(true);
        btnTrajectoryVisColor1.setRect(colButtonX, posy, colButtonWidth, 0.05f);
        btnTrajectoryVisColor1.setText(jptv.getColorMode());
        btnTrajectoryVisColor1.setPadding(textPadding);
        btnTrajectoryVisColor1.setBackColor(JoglGuiStyle.backColor);
        gui.AddGuiObject(btnTrajectoryVisColor1);
        controls.add(btnTrajectoryVisColor1);

        posy -= 0.1f;
        
        lblTrajectoryVisScale1 = new JoglGuiLabel(ff2.clone());
        lblTrajectoryVisScale1.setRect(colLabelX, posy, colLabelWidth, 0.05f);
        lblTrajectoryVisScale1.setText("Scale");
        lblTrajectoryVisScale1.setBackColor(JoglGuiStyle.transparentColor);
        gui.AddGuiObject(lblTrajectoryVisScale1);
        controls.add(lblTrajectoryVisScale1);

        // This row is a text box rather than a label, and clicking it opens numeric text entry
        // instead of a dropdown.
        btnTrajectoryVisScale1 = new JoglGuiTextbox(ff.clone());
        btnTrajectoryVisScale1.setCanTouch(true);
        btnTrajectoryVisScale1.setRect(colButtonX, posy, colButtonWidth, 0.05f);
        // The empty-string concatenation turns the double into its decimal text, for example 1.5
        // becomes "1.5".
        btnTrajectoryVisScale1.setText("" + jptv.getScale());
        btnTrajectoryVisScale1.setPadding(textPadding);
        btnTrajectoryVisScale1.setBackColor(JoglGuiStyle.backColor);
        gui.AddGuiObject(btnTrajectoryVisScale1);
        controls.add(btnTrajectoryVisScale1);

        posy -= 0.1f;

      }
    }

    if (jlr != null)
    {
      lblVisModeReplay = new JoglGuiLabel(ff2.clone());
      lblVisModeReplay.setRect(colLabelX, posy, colLabelWidth, 0.05f);
      lblVisModeReplay.setText("Replay Visualization");
      lblVisModeReplay.setBackColor(JoglGuiStyle.transparentColor);
      gui.AddGuiObject(lblVisModeReplay);
      controls.add(lblVisModeReplay);

      btnVisModeReplay = new JoglGuiLabel(ff.clone());
      btnVisModeReplay.setCanTouch(true);
      btnVisModeReplay.setRect(colButtonX, posy, colButtonWidth, 0.05f);
      btnVisModeReplay.setText(jlr.getVisMode());
      btnVisModeReplay.setPadding(textPadding);
      btnVisModeReplay.setBackColor(JoglGuiStyle.backColor);
      gui.AddGuiObject(btnVisModeReplay);
      controls.add(btnVisModeReplay);

      posy -= 0.1f;
    }

    // Set only after all rows are added, so isVisible becomes true once the panel is complete.
    bVisible = true;
  }

  @Override
  public void Hide()
  {
    // Removes exactly the objects Show added. The button fields keep their references, so
    // UpdateScene's null checks do not show whether a row is currently on screen.
    for (JoglGuiObject jgo : controls) gui.RemoveGuiObject(jgo);
    controls.clear();
    bVisible = false;
  }

  /**
   * Set by any change that needs a redraw (highlight, dropdown, text entry, selection) and cleared
   * at the end of UpdateScene.
   */
  private boolean bUpdateScene = false;

  public boolean ShouldAnimate()
  {
    return bUpdateScene;
  }

  /**
   * Colours each axis row white and touchable while its driver still has that label, and black and
   * untouchable otherwise. The null checks cover rows that Show has never built.
   */
  public void UpdateScene(JoglScene scene)
  {
    if (!bVisible) {}

    if ((lblTransitionVisLabel1 != null) && (btnTransitionVisLabel1 != null))
    {
      if (tdriver.HasLabel1())
      {
        btnTransitionVisLabel1.setCanTouch(true);
        btnTransitionVisLabel1.setColor(1, 1, 1);
        lblTransitionVisLabel1.setColor(1, 1, 1);
      }
      else
      {
        btnTransitionVisLabel1.setCanTouch(false);
        btnTransitionVisLabel1.setColor(0, 0, 0);
        lblTransitionVisLabel1.setColor(0, 0, 0);
      }
    }
    if ((lblTransitionVisLabel2 != null) && (btnTransitionVisLabel2 != null))
    {
      if (tdriver.HasLabel2())
      {
        btnTransitionVisLabel2.setCanTouch(true);
        btnTransitionVisLabel2.setColor(1, 1, 1);
        lblTransitionVisLabel2.setColor(1, 1, 1);
      }
      else
      {
        btnTransitionVisLabel2.setCanTouch(false);
        btnTransitionVisLabel2.setColor(0, 0, 0);
        lblTransitionVisLabel2.setColor(0, 0, 0);
      }
    }

    if ((lblEdgeVisLabel1 != null) && (btnEdgeVisLabel1 != null))
    {
      if (edriver.HasLabel1())
      {
        btnEdgeVisLabel1.setCanTouch(true);
        btnEdgeVisLabel1.setColor(1, 1, 1);
        lblEdgeVisLabel1.setColor(1, 1, 1);
      }
      else
      {
        btnEdgeVisLabel1.setCanTouch(false);
        btnEdgeVisLabel1.setColor(0, 0, 0);
        lblEdgeVisLabel1.setColor(0, 0, 0);
      }
    }

    // Cleared last, so ShouldAnimate returns false until the next change sets the flag again.
    bUpdateScene = false;

  }

  /**
   * Puts a scale set elsewhere back into the text box, for example s = 2.0 shows "2.0". Nothing
   * changes when the trajectory rows were never built.
   */
  public void updateTrajVisScale(double s)
  {
    if (btnTrajectoryVisScale1 != null)
    {
      btnTrajectoryVisScale1.setText(""+s);
      bUpdateScene = true;
    }
  }
  
  /**
   * Returns true only when the pointer is over one of this panel's current controls, labels
   * included, so the caller can tell the press landed on the panel.
   */
  public boolean mousePressed(JoglInputMouseEvent e)
  {
    JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());

    if (jgo != null)
    {
      if (controls.contains(jgo)) return true;
    }
    return false;
  }

  public boolean mouseReleased(JoglInputMouseEvent e)
  {
    JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());

    if (jgo != null)
    {
      if (controls.contains(jgo)) return true;
    }
    return false;
  }

  /**
   * jgo is non-null inside this block, so a button field still null because its row was never
   * built can never match. Each match returns at once, and a hit on a label or empty space falls
   * through to false.
   */
  public boolean mouseClicked(JoglInputMouseEvent e)
  {
    JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());

    if (jgo != null)
    {
      if (jgo == btnEditLayout)
      {
        // Same two strings that Show displays and OnDropDownSelected compares against.
        Vector<String> lst = new Vector<String>();
        lst.add("Enabled");
        lst.add("Disabled");
        OpenDropDownBox(btnEditLayout, lst);
        return true;
      }
      if (jgo == btnVisModeTransition)
      {
        OpenDropDownBox(btnVisModeTransition, TransitionDataVisualisationMethodCollection.GetNames());
        return true;
      }
      if (jgo == btnVisModeEdge)
      {
        OpenDropDownBox(btnVisModeEdge, EdgeDataVisualisationMethodCollection.GetNames());
        return true;
      }
      if (jgo == btnVisModeTrajectory)
      {
        // These two branches use jptv and jlr without a check; a non-null field means Show built
        // the button, which it does only when that driver exists.
        OpenDropDownBox(btnVisModeTrajectory, jptv.getVisModeNames());
        return true;
      }
      if (jgo == btnVisModeReplay)
      {
        OpenDropDownBox(btnVisModeReplay, jlr.getVisModeNames());
        return true;
      }
      if (jgo == btnTransitionVisLabel1)
      {
        OpenDropDownBox(btnTransitionVisLabel1, tdriver.GetLabelNames());
        return true;
      }
      if (jgo == btnTransitionVisLabel2)
      {
        OpenDropDownBox(btnTransitionVisLabel2, tdriver.GetLabelNames());
        return true;
      }
      if (jgo == btnEdgeVisLabel1)
      {
        OpenDropDownBox(btnEdgeVisLabel1, edriver.GetLabelNames());
        return true;
      }
      // The scale buttons are never added to the GUI, so the hit test should not return them, but
      // their branches stay wired to the dropdown like the others.
      if (jgo == btnTransitionVisScale1)
      {
        OpenDropDownBox(btnTransitionVisScale1, ScaleTransforms.getScaleModes());
        return true;
      }
      if (jgo == btnTransitionVisScale2)
      {
        OpenDropDownBox(btnTransitionVisScale2, ScaleTransforms.getScaleModes());
        bUpdateScene = true;
        return true;
      }
      if (jgo == btnTransitionVisNorm1)
      {
        OpenDropDownBox(btnTransitionVisNorm1, tdriver.GetNormalizationNames1());
        return true;
      }
      if (jgo == btnTransitionVisNorm2)
      {
        OpenDropDownBox(btnTransitionVisNorm2, tdriver.GetNormalizationNames2());
        return true;
      }
      if (jgo == btnTransitionVisDoubleCode)
      {
        OpenDropDownBox(btnTransitionVisDoubleCode, tdriver.GetDoubleCodeNames());
        return true;
      }
      if (jgo == btnEdgeVisScale1)
      {
        OpenDropDownBox(btnEdgeVisScale1, ScaleTransforms.getScaleModes());
        return true;
      }
      if (jgo == btnEdgeVisNorm1)
      {
        OpenDropDownBox(btnEdgeVisNorm1, edriver.GetNormalizationNames());
        return true;
      }
      if (jgo == btnTrajectoryVisColor1)
      {
        OpenDropDownBox(btnTrajectoryVisColor1, jptv.getColorModeNames());
        return true;
      }
      if (jgo == btnTrajectoryVisScale1)
      {
        // Opens a numeric text entry on the scale box and registers it as an interaction. The
        // typed value comes back through OnTextInputFinished because this panel is set as its
        // listener.
        JITextboxInput jibt = new JITextboxInputNumeric(iman, scene, gui, btnTrajectoryVisScale1);
        jibt.listener = this;
        iman.addInteraction(jibt);
        bUpdateScene = true;
        return true;
      }
      if (jgo == btnEdgeVisMerge)
      {
        Vector<String> lst = new Vector<String>();
        lst.add("Enabled");
        lst.add("Disabled");
        OpenDropDownBox(btnEdgeVisMerge, lst);
        return true;
      }

    }

    return false;
  }

  /**
   * Any open box is closed first, so a second click never leaves two boxes registered. An empty
   * list opens nothing, but a redraw is still flagged.
   */
  private void OpenDropDownBox(JoglGuiLabel label, List<String> vals)
  {
    if (ddbox != null) CloseDropDownBox();

    if (!vals.isEmpty())
    {
      // The box is placed at the button's x and shifted by one row height (0.05) in y from the
      // button, and it is as wide as the button column.
      JoglVectord4 pos = label.getRect();

      ddbox = new JIDropdownBox(iman, gui, label, vals);
      ddbox.addDropDownListener(this);
      ddbox.setPosition((float) pos.getX(), (float) pos.getY() + 0.05f);
      ddbox.setWidth(0.2f * (float)JoglGuiStyle.textScale);
      ddbox.setTextSize(0.03f);
      iman.addInteraction(ddbox);
    }
    bUpdateScene = true;
  }

  /**
   * ddbox must be non-null here, and every caller checks that or has just confirmed it. The box is
   * removed from the interaction manager before it is disposed, so it receives no further input.
   */
  private void CloseDropDownBox()
  {
    iman.removeInteraction(ddbox);
    ddbox.Dispose(); // remove gui objects if any
    ddbox = null;
  }

  /**
   * A callback from any box other than the one currently open is ignored entirely, which keeps
   * late events from a replaced box from changing settings.
   */
  @Override
  public void OnDropDownSelected(JIDropdownBox ddb, String val)
  {
    if (ddbox == ddb)
    {
      // A null value changes no setting, but the box is still closed and the panel rebuilt below.
      if (val != null)
      {
        if (ddb.getOwner() == btnEditLayout)
        {
          // The layout editor is looked up again here instead of being kept from Show.
          JIMoveModelElement jmt = (JIMoveModelElement)iman.findInteraction(JIMoveModelElement.class);
          if (jmt != null)
          {
            if (val.equals("Enabled")) jmt.Enable(true);
            else jmt.Enable(false);
            btnEditLayout.setText(val);
          }
        }
        else if (ddb.getOwner() == btnTransitionVisLabel1)
        {
          // The button text is read back from the driver rather than set to val, so it shows
          // whatever the driver actually accepted. The other driver-backed branches do the same.
          tdriver.setLabel1(val);
          btnTransitionVisLabel1.setText(tdriver.GetLabel1Name());
        }
        else if (ddb.getOwner() == btnTransitionVisLabel2)
        {
          tdriver.setLabel2(val);
          btnTransitionVisLabel2.setText(tdriver.GetLabel2Name());
        }
        else if (ddb.getOwner() == btnTransitionVisDoubleCode)
        {
          tdriver.setDoubleCodeMode(val);
          btnTransitionVisDoubleCode.setText(tdriver.getDoubleCodeMode());
        }
        else if (ddb.getOwner() == btnEdgeVisLabel1)
        {
          edriver.setLabel1(val);
          btnEdgeVisLabel1.setText(edriver.GetLabel1Name());
        }
        else if (ddb.getOwner() == btnVisModeTransition)
        {
          tdriver.setTransitionVisMethod(val);
          btnVisModeTransition.setText(tdriver.GetTransitionVisMethodName());
        }
        else if (ddb.getOwner() == btnVisModeEdge)
        {
          edriver.setEdgeVisMethod(val);
          btnVisModeEdge.setText(edriver.GetEdgeVisMethodName());
        }
        else if (ddb.getOwner() == btnTransitionVisScale1)
        {
          tdriver.setScaleMode1(val);
          btnTransitionVisScale1.setText(tdriver.getScaleMode1());
        }
        else if (ddb.getOwner() == btnTransitionVisScale2)
        {
          tdriver.setScaleMode2(val);
          btnTransitionVisScale2.setText(tdriver.getScaleMode2());
        }
        else if (ddb.getOwner() == btnTransitionVisNorm1)
        {
          tdriver.setNormalizationMode1(val);
          btnTransitionVisNorm1.setText(tdriver.getNormalizationMode1());
        }
        else if (ddb.getOwner() == btnTransitionVisNorm2)
        {
          tdriver.setNormalizationMode2(val);
          btnTransitionVisNorm2.setText(tdriver.getNormalizationMode2());
        }
        else if (ddb.getOwner() == btnEdgeVisScale1)
        {
          edriver.setScaleMode(val);
          btnEdgeVisScale1.setText(edriver.getScaleMode());
        }
        else if (ddb.getOwner() == btnEdgeVisNorm1)
        {
          edriver.setNormalizationMode(val);
          btnEdgeVisNorm1.setText(edriver.getNormalizationMode());
        }
        else if (ddb.getOwner() == btnEdgeVisMerge)
        {
          // Any value other than "Enabled" turns grouping off. SetVisualization then rebuilds the
          // edge visualization so the new flag takes effect.
          if (val.equals("Enabled"))
          {
            JSODataVisMagnetLineGroup.bAllowGrouping = true;
          }
          else JSODataVisMagnetLineGroup.bAllowGrouping = false;
          btnEdgeVisMerge.setText(val);
          edriver.SetVisualization();
        }
        else if (ddb.getOwner() == btnVisModeTrajectory)
        {
          // These last three branches show val directly, since no getter is read back.
          if (jptv != null) jptv.setVisMode(val);
          btnVisModeTrajectory.setText(val);
        }
        else if (ddb.getOwner() == btnVisModeReplay)
        {
          if (jlr != null) jlr.setVisMode(val);
          btnVisModeReplay.setText(val);
        }
        else if (ddb.getOwner() == btnTrajectoryVisColor1)
        {
          if (jptv != null) jptv.setColorMode(val);
          btnTrajectoryVisColor1.setText(val);
        }
      }

      // Order matters here. The box is closed before the rebuild, and Hide runs before Show so the
      // old controls leave the GUI before the new set is added; otherwise each row would appear
      // twice.
      CloseDropDownBox();

      this.Hide();
      this.Show();
      bUpdateScene = true;
    }
  }

  /**
   * Only buttons are highlighted. Moving over a caption label, another GUI object or empty space
   * clears any highlight.
   */
  public void mouseMoved(JoglInputMouseEvent e)
  {
    JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());

    if (jgo != null)
    {
      if (jgo == btnEditLayout) highlight(btnEditLayout);
      else if (jgo == btnVisModeTransition) highlight(btnVisModeTransition);
      else if (jgo == btnVisModeEdge) highlight(btnVisModeEdge);
      else if (jgo == btnTransitionVisLabel1) highlight(btnTransitionVisLabel1);
      else if (jgo == btnTransitionVisScale1) highlight(btnTransitionVisScale1);
      else if (jgo == btnTransitionVisNorm1) highlight(btnTransitionVisNorm1);
      else if (jgo == btnTransitionVisLabel2) highlight(btnTransitionVisLabel2);
      else if (jgo == btnTransitionVisScale2) highlight(btnTransitionVisScale2);
      else if (jgo == btnTransitionVisNorm2) highlight(btnTransitionVisNorm2);
      else if (jgo == btnTransitionVisDoubleCode) highlight(btnTransitionVisDoubleCode);
      else if (jgo == btnEdgeVisLabel1) highlight(btnEdgeVisLabel1);
      else if (jgo == btnEdgeVisScale1) highlight(btnEdgeVisScale1);
      else if (jgo == btnEdgeVisNorm1) highlight(btnEdgeVisNorm1);
      else if (jgo == btnEdgeVisMerge) highlight(btnEdgeVisMerge);
      else if (jgo == btnVisModeTrajectory) highlight(btnVisModeTrajectory);
      else if (jgo == btnTrajectoryVisColor1) highlight(btnTrajectoryVisColor1);
      else if (jgo == btnTrajectoryVisScale1) highlight(btnTrajectoryVisScale1);
      else if (jgo == btnVisModeReplay) highlight(btnVisModeReplay);
      else unHighlight();
    }
    else unHighlight();
  }

  /**
   * Clearing first restores the previous button, so at most one button is highlighted. The text
   * box passes through here, which means JoglGuiTextbox is a JoglGuiLabel subtype.
   */
  private void highlight(JoglGuiLabel label)
  {
    unHighlight();
    label.setBackColor(JoglGuiStyle.highlightColor);
    highlighted = label;
    bUpdateScene = true;
  }

  /**
   * A redraw is requested only when something was actually highlighted, so moving over empty space
   * does not keep setting the flag.
   */
  private void unHighlight()
  {
    if (highlighted != null)
    {
      highlighted.setBackColor(JoglGuiStyle.backColor);
      highlighted = null;
      bUpdateScene = true;
    }
  }
  
  @Override
  public void OnTextInputFinished(JITextboxInput jti)
  {
    // jti is the numeric entry that mouseClicked opened on the trajectory scale box.
    String txt = jti.getText();
    // The text box content is parsed as a double and passed to the trajectory driver when that
    // driver is present; text that is not a number leaves the scale as it was.
    try {
      double val = Double.parseDouble(txt);
      if (jptv != null) jptv.setScale(val);
    } catch (NumberFormatException e) {
      // not a number: the scale stays
    }
  }
}
