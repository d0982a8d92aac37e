/*
 * Shows the current model selection as a column of GUI rows near the top of the screen. Each
 * selected transition, place, edge, edge vertex or magnet line gets one row, with small buttons at
 * its right edge to deselect it, toggle a transition's subnet or open an info panel. UpdateScene
 * rebuilds every row through InitSelectionList whenever the selection's state counter changes or
 * the list is expanded or collapsed. The Add*Label helpers fill the labels list and the button
 * maps that mousePressed later looks up. Only three items are listed until the '...' row is
 * clicked, and a scrollbar appears when the expanded list would run past the screen bottom.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.HashMap;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.JoglSelection;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiScrollBar;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdge;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdgeVertex;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnPlace;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisMagnetLineBase;
import org.ralvovik.processprofiler3d.psen.PetriNetIndexed;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.interactions.JoglGuiInteraction;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * The selection, view manager and info-panel interactions are looked up through the interaction
 * manager each time they are needed, not held in fields.
 */
public class JISelection extends JoglGuiInteraction implements IScrollBarListener {
	protected JoglInteractionManager iman;
	protected JoglScene scene;
	protected JSOPetriNet pnet;
	protected PetriNetIndexed pnetIdx;
	/**
	 * Set by any press that changes what is shown and cleared at the end of UpdateScene;
	 * ShouldAnimate reports it so that UpdateScene runs.
	 */
	protected boolean bUpdateScene = false;
	protected JIDragSelection jids = null;
	/**
	 * Every label this list has put into the GUI, name rows and buttons alike; InitSelectionList
	 * removes them all before building new rows, and the mouse handlers test membership here to
	 * decide whether an event belongs to this list.
	 */
	protected Vector<JoglGuiLabel> labels = new Vector<JoglGuiLabel>();
	protected JoglGuiLabel extlabel = null;
	/**
	 * Maps each '+'/'-' button to the transition whose subnet it toggles; infos and deselects map
	 * 'i' and 'X' buttons to the object they open or remove.
	 */
	protected HashMap<JoglGuiLabel, JSOPnTransition> expands = new HashMap<JoglGuiLabel, JSOPnTransition>();
	protected HashMap<JoglGuiLabel, JoglSceneObject> infos = new HashMap<JoglGuiLabel, JoglSceneObject>();
	protected HashMap<JoglGuiLabel, JoglSceneObject> deselects = new HashMap<JoglGuiLabel, JoglSceneObject>();
	
	public JISelection(JoglInteractionManager iman, 
						JoglScene scene, 
						JSOGraphicalUserInterface gui,
						JSOPetriNet pnet) {
		super(gui);
		this.iman = iman;
		this.scene = scene;
		this.pnet = pnet;
		pnetIdx = new PetriNetIndexed(pnet.getPetriNet());
		
		this.setZLevel(-100); 
	}

	
	/**
	 * Resizes existing rows' text with the same formula InitSelectionList uses; aspect 2 and
	 * textScale 1 give width 0.015 and height 0.03.
	 */
	public void UpdateSelectionText() {
		float aspect = (float) this.gui.getAspect();
		float fwidth = (0.03f / aspect) * (float) JoglGuiStyle.textScale; 
		float fheight = 0.03f * (float) JoglGuiStyle.textScale;
		
		for(JoglGuiLabel l : labels) {
			l.setTextSize(fwidth, fheight);
		}
	}

	/**
	 * bExtended chooses between the first three rows and all rows; bExtChanged makes the next
	 * UpdateScene rebuild even if the selection is unchanged.
	 */
	private boolean bExtended = false;
	private boolean bExtChanged = false;
	
	
	@Override
	public boolean mousePressed(JoglInputMouseEvent e) {
		
		// Only button 1 is handled. The scrollbar is tested against every object under the cursor,
		// once some object was hit at all, and takes priority over rows.
		if(e.getButton() == 1) {
			Vector<JoglGuiObject> jgos = gui.GetObjectsFromPos(e.getX(), e.getY());
			JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
			if(jgo != null) {
				if(scrollB != null && !jgos.isEmpty() && jgos.contains(scrollB)) {
					scrollB.StartMoveInteraction(iman, e);
					bUpdateScene = true;
					return true;
				}
				// A press on any of this list's labels is consumed, even a plain name row with no
				// action.
				if(labels.contains(jgo)) {
					if(jgo == extlabel) {
						bExtended = !bExtended;
						bExtChanged = true;
						bUpdateScene = true;
					}
					
					if(expands.containsKey(jgo)) {
						JIViewManagerModel viewMan = (JIViewManagerModel) iman.findInteraction(JIViewManagerModel.class);
						if(viewMan != null) {
							JSOSubNet snet = FindSubnet(this.expands.get(jgo));
							viewMan.ToggleSubNet(snet, 0.02F);
						}
					}
					
					if(deselects.containsKey(jgo)) {
						JISelectModelElement sel = (JISelectModelElement) iman.findInteraction(JISelectModelElement.class);
						if(sel != null) {
							JoglSelection s = sel.getSelection();
							s.remove(this.deselects.get(jgo));
							bUpdateScene = true;
						}
					}
					
					if(infos.containsKey(jgo)) {
						JIPSENSelectModelElement psensel = (JIPSENSelectModelElement) iman.findInteraction(JIPSENSelectModelElement.class);
						if(psensel != null) {
							JIPSENBaseInfo bi = psensel.getInfoPanel();
							// Pressing 'i' again for the object whose panel is open closes it;
							// otherwise a panel is opened according to the object's runtime type.
							if(bi != null && bi.getInfoSubject() == infos.get(jgo)) {
								psensel.CloseExistingInfoPanel();
							} else {
								
								JoglSceneObject infoObject = infos.get(jgo);
								if(infoObject instanceof JSOPnTransition) {
									psensel.OpenInfoPanel((JSOPnTransition)infoObject);	
								} else if(infoObject instanceof JSOPnEdge) {
									psensel.OpenInfoPanel((JSOPnEdge)infoObject);	
								} else if(infoObject instanceof JSODataVisMagnetLineBase) {
									psensel.OpenInfoPanel((JSODataVisMagnetLineBase)infoObject);	
								}
								
							}
							
						}
					}
					
					return true;
				}
			}
			
		}
		return false;
	}
	
	/**
	 * Walks a copy of the subnets of the scene's JSOPetriNet front to back and returns the first
	 * whose parent is t, or null if none is.
	 */
	private JSOSubNet FindSubnet(JSOPnTransition t) {
		Vector<JSOSubNet> snets = new Vector<JSOSubNet>();
		snets.addAll(((JSOPetriNet)scene.findSceneObject(JSOPetriNet.class)).getAllSubNets());
		while(!snets.isEmpty()) {
			JSOSubNet snet = snets.firstElement();
			snets.removeElementAt(0);
			
			if(snet.getParent() == t) {
				return snet;
			}
		}
		
		return null;
	}

	@Override
	public boolean mouseReleased(JoglInputMouseEvent e) {
		// Returns true for a left-button release over any of this list's labels and false
		// otherwise, taking no other action; mouseClicked follows the same rule.
		if(e.getButton() == 1) {
			JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
			if(jgo != null) {
				if(labels.contains(jgo)) {
					return true;
				}
			}
			
		}
		
		return false;
	}
	
	

	@Override
	public boolean mouseClicked(JoglInputMouseEvent e) {
		if(e.getButton() == 1) {
			JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
			if(jgo != null) {
				if(labels.contains(jgo)) {
					return true;
				}
			}
			
		}
		return false;
	}
	

	
	@Override
	public boolean ShouldAnimate() {
		return bUpdateScene;
	}
	
	/**
	 * -1 makes the first UpdateScene rebuild unless the selection state is itself -1.
	 */
	private long lastSelectionState = -1;
	/**
	 * Rows start at posx with width lwidth and height lheight, the first at posy and each next one
	 * lheight lower.
	 */
	private float posx = -0.25f;
	private float posy = 0.925f;
	private float lwidth = 0.5f;
	private float lheight = 0.05f;
	private float lbtnwidth = lheight;
	private JoglVectord4 bgColor = new JoglVectord4(0,0,0,0.5f);
	private JoglVectord4 bgColor2 = new JoglVectord4(0,0,0,0.75f);
	
	@Override
	public void UpdateScene(JoglScene scene) {
		JISelectModelElement sme = (JISelectModelElement) iman.findInteraction(JISelectModelElement.class);
		if(sme != null) {
			JoglSelection s = sme.selection;

			// Update Selection
			if(s.getSelectionState() != lastSelectionState || bExtChanged) {
				// Reached only when the selection's state counter differs from the last one seen
				// or the list was expanded or collapsed; other frames keep the existing labels.
				bExtChanged = false;
				lastSelectionState = s.getSelectionState();
				InitSelectionList(s);
			}
		}
		
		bUpdateScene = false;
	}
	
	/**
	 * Removes every row and the scrollbar, then adds one row per selected element in selection
	 * order, followed by the '...' row and scrollbar when needed.
	 */
	private void InitSelectionList(JoglSelection s) {
		for(JoglGuiLabel lx : labels) {
			gui.RemoveGuiObject(lx);
		}
		labels.clear();
		extlabel = null;
		
		// Remove Scroll bar
		if(scrollB != null) {
			gui.RemoveGuiObject(scrollB);
		}
		scrollB = null;
		
		
		// May be null, in which case the helpers leave out the 'i' buttons.
		JIPSENSelectModelElement jipsme = (JIPSENSelectModelElement) iman.findInteraction(JIPSENSelectModelElement.class);
		
		float aspect = (float) this.gui.getAspect();
		// Width is divided by the aspect so characters keep their shape: aspect 1.6 and textScale
		// 1 give width 0.01875 and height 0.03.
		FontFormat ff = new FontFormat();
		ff.width = (0.03f / aspect) * (float) JoglGuiStyle.textScale; 
		ff.height = 0.03f * (float) JoglGuiStyle.textScale;
		ff.align = FontFormat.ALIGN_CENTER;
		ff.setColor(1, 1, 1);

		FontFormat ff2 = new FontFormat();
		ff2.width = (0.07f / aspect); 
		ff2.height = 0.07f;
		ff2.align = FontFormat.ALIGN_CENTER;
		ff2.setColor(1, 1, 1);
		
		JIViewManagerModel viewMan = (JIViewManagerModel) iman.findInteraction(JIViewManagerModel.class);
		
		
		float offy = 0;
		posy = 0.925f;
		// Makes buttons square on screen: lheight 0.05 at aspect 1.6 gives width 0.03125.
		lbtnwidth = lheight / (float) gui.getAspect();
		int line = 0;
		// line counts every element, including types with no matching branch, so such elements
		// still use one of the three slots and count toward the 'more' figure while adding no row.
		for(JoglSceneObject jso : s.getElements()) {
			if(line < 3 || bExtended) {
				if(jso instanceof JSOPnTransition) {
					AddTransitionLabel((JSOPnTransition)jso, ff, offy, viewMan, jipsme);
					offy -= lheight;
				} else if(jso instanceof JSOPnPlace) {
					AddPlaceLabel((JSOPnPlace)jso, ff, offy);
					offy -= lheight;
				} else if(jso instanceof JSOPnEdge) {
					AddEdgeLabel((JSOPnEdge)jso, ff, offy, jipsme);
					offy -= lheight;
				} else if(jso instanceof JSOPnEdgeVertex) {
					AddEdgeVertexLabel((JSOPnEdgeVertex)jso, ff, offy, jipsme);
					offy -= lheight;
				} else if(jso instanceof JSODataVisMagnetLineBase) {
					AddMagnetLineLabel((JSODataVisMagnetLineBase)jso, ff, offy, jipsme);
					offy -= lheight;
				}
				
			}
			line++;
		}
		
		// With five elements the collapsed list shows three rows and then '... (2 more)';
		// expanded, the row shows just '...'.
		if(line > 3) {
			JoglGuiLabel l = new JoglGuiLabel(ff.clone()); 
			l.setRect(posx, posy + offy, lwidth, lheight);
			if(bExtended) {
				l.setText("...");
			} else {
				l.setText("... (" + (line - 3) + " more)");
			}
			l.setBackColor(bgColor2);
			l.setCanTouch(true);


			labels.add(l);
			extlabel = l;
			gui.AddGuiObject(l);
			offy -= lheight;
		}
		
		if(bExtended && line > 3) {
			// totalHeight covers all element rows plus the '...' row, and diff is the room left
			// above y = -1: with 40 elements totalHeight is 2.05 and diff is 0.925 - 2.05 + 1 =
			// -0.125, so the bar is 1.925 tall and perc about 0.94. With 30 elements diff is 0.375
			// and no bar is made.
			double totalHeight = (line + 1) * lheight; 
			double diff = (posy - totalHeight + 1);
			
			float sheight = (float) (totalHeight + diff);
			float perc = (float) ((totalHeight + diff) / totalHeight);
			
			
			this.scrolldist = 0;
			this.scrollmaxdist = (float) diff;
			
			if(diff < 0) {
				scrollB = new JoglGuiScrollBar();
				scrollB.setCanTouch(true);
				scrollB.setPerc(perc);
				scrollB.setRect(posx + lwidth, 
								posy - sheight + lheight, 
							    0.025f, 
							    sheight);
				scrollB.addScrollbarListener(this);
				gui.AddGuiObject(scrollB);
			}
			
			
		}
		
	}
	
	private JoglGuiScrollBar scrollB = null;
	private float scrolldist = 0f;
	private float scrollmaxdist = 0f;

	/**
	 * Buttons go right to left from the row's right edge, xoff counting button widths: 'X', then
	 * '+'/'-' if there is a subnet, then 'i'. With lbtnwidth 0.03125, 'X' starts at x = 0.21875
	 * and the next at 0.1875.
	 */
	private void AddTransitionLabel(JSOPnTransition trans, FontFormat ff, float offy, 
			JIViewManagerModel viewMan,
			JIPSENSelectModelElement jipsme) {
		int xoff = 1;
		JoglGuiLabel l = new JoglGuiLabel(ff.clone()); 
		l.setRect(posx, posy + offy, lwidth, lheight);
		l.setText(trans.getLabel());
		l.setBackColor(bgColor);
		labels.add(l);
		gui.AddGuiObject(l);
				
		JoglGuiLabel lexp = new JoglGuiLabel(ff.clone()); 
		lexp.setRect(posx + lwidth - lbtnwidth * xoff, posy + offy, lbtnwidth, lheight);
		lexp.setText("X");
		lexp.setBackColor(bgColor);
		lexp.setCanTouch(true);
		labels.add(lexp);
		deselects.put(lexp, trans);
		gui.AddGuiObject(lexp);
		xoff++;
		
		if(trans.hasSubnet()) {
			JoglGuiLabel lexp1 = new JoglGuiLabel(ff.clone()); 
			lexp1.setRect(posx + lwidth - lbtnwidth * xoff, posy + offy, lbtnwidth, lheight);
			lexp1.setText("+");
			lexp1.setBackColor(bgColor);
			lexp1.setCanTouch(true);
			if(viewMan != null) {
				// '-' while the subnet is expanded, '+' otherwise or with no view manager.
				if(viewMan.IsSubNetExpanded(FindSubnet(trans))) {
					lexp1.setText("-");
				} else {
					lexp1.setText("+");
				}
			}
			labels.add(lexp1);
			expands.put(lexp1, trans);
			gui.AddGuiObject(lexp1);
			xoff++;
		}
		
		if(jipsme != null) {
			JoglGuiLabel lexp1 = new JoglGuiLabel(ff.clone()); 
			lexp1.setRect(posx + lwidth - lbtnwidth * xoff, posy + offy, lbtnwidth, lheight);
			lexp1.setText("i");
			lexp1.setBackColor(bgColor);
			lexp1.setCanTouch(true);
			labels.add(lexp1);
			infos.put(lexp1, trans);
			gui.AddGuiObject(lexp1);
			xoff++;
		}		
		
	}
	

	private void AddPlaceLabel(JSOPnPlace place, FontFormat ff, float offy) {
		int xoff = 1;
		JoglGuiLabel l = new JoglGuiLabel(ff.clone()); 
		l.setRect(posx, posy + offy, lwidth, lheight);
		l.setText(place.orgPlace.getLabel());
		l.setBackColor(bgColor);
		labels.add(l);
		gui.AddGuiObject(l);

		JoglGuiLabel lexp = new JoglGuiLabel(ff.clone()); 
		lexp.setRect(posx + lwidth - lbtnwidth * xoff, posy + offy, lbtnwidth, lheight);
		lexp.setText("X");
		lexp.setBackColor(bgColor);
		lexp.setCanTouch(true);
		labels.add(lexp);
		deselects.put(lexp, place);
		gui.AddGuiObject(lexp);
		xoff++;		
	}
	
	private void AddEdgeLabel(JSOPnEdge edge, FontFormat ff, float offy, JIPSENSelectModelElement jipsme) {
		int xoff = 1;
		JoglGuiLabel l = new JoglGuiLabel(ff.clone()); 
		l.setRect(posx, posy + offy, lwidth, lheight);
		// Row text joins the start and end node labels, e.g. 'a - b'.
		String startObjLabel = edge.startObj.getOrgNode().getLabel();
		String endObjLabel = edge.endObj.getOrgNode().getLabel();
		l.setText(startObjLabel + " - " + endObjLabel);
		l.setBackColor(bgColor);
		labels.add(l);
		gui.AddGuiObject(l);

		JoglGuiLabel lexp = new JoglGuiLabel(ff.clone()); 
		lexp.setRect(posx + lwidth - lbtnwidth * xoff, posy + offy, lbtnwidth, lheight);
		lexp.setText("X");
		lexp.setBackColor(bgColor);
		lexp.setCanTouch(true);
		labels.add(lexp);
		deselects.put(lexp, edge);
		gui.AddGuiObject(lexp);
		xoff++;	

		if(jipsme != null) {
			// 'i' appears only for edges with a transitionPairID.
			if(edge.transitionPairID != null) {
				JoglGuiLabel lexp1 = new JoglGuiLabel(ff.clone()); 
				lexp1.setRect(posx + lwidth - lbtnwidth * xoff, posy + offy, lbtnwidth, lheight);
				lexp1.setText("i");
				lexp1.setBackColor(bgColor);
				lexp1.setCanTouch(true);
				labels.add(lexp1);
				infos.put(lexp1, edge);
				gui.AddGuiObject(lexp1);
				xoff++;
			}

		}
		
	}
	
	/**
	 * Shows the edge's endpoints and vertexId, e.g. 'Edge (a - b) Vertex 2', with only an 'X'
	 * button.
	 */
	private void AddEdgeVertexLabel(JSOPnEdgeVertex edgeV, FontFormat ff, float offy, JIPSENSelectModelElement jipsme) {
		int xoff = 1;
		JoglGuiLabel l = new JoglGuiLabel(ff.clone()); 
		l.setRect(posx, posy + offy, lwidth, lheight);
		String startObjLabel = edgeV.myEdge.startObj.getOrgNode().getLabel();
		String endObjLabel = edgeV.myEdge.endObj.getOrgNode().getLabel();
		String edgeLabel = startObjLabel + " - " + endObjLabel;
		
		l.setText("Edge (" + edgeLabel + ") Vertex " + edgeV.vertexId);
		l.setBackColor(bgColor);
		labels.add(l);
		gui.AddGuiObject(l);

		JoglGuiLabel lexp = new JoglGuiLabel(ff.clone()); 
		lexp.setRect(posx + lwidth - lbtnwidth * xoff, posy + offy, lbtnwidth, lheight);
		lexp.setText("X");
		lexp.setBackColor(bgColor);
		lexp.setCanTouch(true);
		labels.add(lexp);
		deselects.put(lexp, edgeV);
		gui.AddGuiObject(lexp);
		xoff++;	

		
	}	
	
	private void AddMagnetLineLabel(JSODataVisMagnetLineBase edge, FontFormat ff, float offy, JIPSENSelectModelElement jipsme) {
		int xoff = 1;
		JoglGuiLabel l = new JoglGuiLabel(ff.clone()); 
		l.setRect(posx, posy + offy, lwidth, lheight);
		l.setText(edge.getLabel());
		l.setBackColor(bgColor);
		labels.add(l);
		gui.AddGuiObject(l);

		JoglGuiLabel lexp = new JoglGuiLabel(ff.clone()); 
		lexp.setRect(posx + lwidth - lbtnwidth * xoff, posy + offy, lbtnwidth, lheight);
		lexp.setText("X");
		lexp.setBackColor(bgColor);
		lexp.setCanTouch(true);
		labels.add(lexp);
		deselects.put(lexp, edge);
		gui.AddGuiObject(lexp);
		xoff++;	

		if(jipsme != null) {
			JoglGuiLabel lexp1 = new JoglGuiLabel(ff.clone()); 
			lexp1.setRect(posx + lwidth - lbtnwidth * xoff, posy + offy, lbtnwidth, lheight);
			lexp1.setText("i");
			lexp1.setBackColor(bgColor);
			lexp1.setCanTouch(true);
			labels.add(lexp1);
			infos.put(lexp1, edge);
			gui.AddGuiObject(lexp1);
			xoff++;

		}
		
	}
	



	@Override
	public void OnScrollBarMoved(JoglGuiScrollBar sb, JoglVectord2 dir) {
		double oldscrolldist = scrolldist;
		scrolldist = scrollB.getScrollPerc() * scrollmaxdist;
		this.MoveScrollbar(new JoglVectord2(0, scrolldist - oldscrolldist));
	}
	
	/**
	 * Does nothing without a scrollbar; otherwise subtracts d's y from the second component of
	 * every label rect, buttons and '...' row included.
	 */
	private void MoveScrollbar(JoglVectord2 d) {
		if(scrollB == null) {
			return;
		}
		
		JoglVectord4 diff = new JoglVectord4(0, (double)-d.getY(), 0, 0);
		for(JoglGuiLabel l : labels) {
			l.setRect(JoglVectord4.Add(l.getRect(), diff));
			
		}
	}	
	
	

}
