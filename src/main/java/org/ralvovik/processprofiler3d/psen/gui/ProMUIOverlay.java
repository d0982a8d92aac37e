/*
 * Serves as the base for overlay dialogs. ShowDialog builds an OverlayEnclosure of overlayWidth by
 * overlayHeight around the component from CreateDialog, shows it through a shared
 * UIInjectionStack, and returns interactionResult. Subclasses override CreateContentPanel or
 * CreateDialog, set interactionResult in their own button handlers, and call CloseDialog.
 */
package org.ralvovik.processprofiler3d.psen.gui;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.deckfour.uitopia.ui.overlay.AbstractOverlayDialog;
import org.deckfour.uitopia.ui.overlay.OverlayEnclosure;
import org.ralvovik.contexts.uitopia.UIPluginContext;

public class ProMUIOverlay implements ActionListener {
	
	/**
	 * Static, so one stack is made from the context of the first ShowDialog call and reused for
	 * every later dialog and context. CloseDialog needs ShowDialog to have run first, because it
	 * uses this field.
	 */
	protected static UIInjectionStack uis = null;
	
	protected int overlayWidth = 500;
	protected int overlayHeight = 500;
	protected String overlayTitle = "Test";

	/**
	 * Stays -1 unless a subclass handler sets it; this base class never changes it.
	 */
	protected int interactionResult = -1;
	
	public int ShowDialog(UIPluginContext context) {
		if (uis == null) {
			uis = new UIInjectionStack(context);
		}
		
		OverlayEnclosure overlay = CreateOverlay();
		uis.ShowDialog(context, overlay);
		
		return interactionResult;
	}

	
	@Override
	public void actionPerformed(ActionEvent e) {
		CloseDialog();
	}
	
	private void GetUIHierarchy(JComponent oc) {
		Container o = oc.getParent();
		
		Vector<Container> lst = new Vector<Container>();
		while(o != null) {
			
			lst.add(o);
			
			o = o.getParent();
		}
	}
	
	public void CloseDialog() {
		uis.CloseDialog();
	}
	
	protected JComponent CreateContentPanel() {
		JPanel emptyPanel = new JPanel();
		return emptyPanel;
	}
	
	protected AbstractOverlayDialog CreateDialog() {  
		JComponent content = CreateContentPanel();
		// Passes -1 where ProMMessageDialog passes its message type. The button only closes the
		// dialog, leaving the result at -1.
		OneButtonOverlayDialog afd = new OneButtonOverlayDialog(overlayTitle, content, -1);
		afd.getButton().addActionListener(this);
		
		return afd;
	}
	
	protected OverlayEnclosure CreateOverlay() {
		AbstractOverlayDialog afd = CreateDialog();
		OverlayEnclosure overlay = null;

		overlay = new OverlayEnclosure(afd, overlayWidth, overlayHeight);
		
		return overlay;
	}

}
