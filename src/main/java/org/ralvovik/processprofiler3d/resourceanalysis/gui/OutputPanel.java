/*
 * Holds a large scroll pane and an OK button, and records with a single boolean whether OK has
 * been pressed. The flag is true from construction until the button's handler clears it. No code
 * here sets it back to true. The ScalableComponent methods report no component and a scale of 0,
 * and they ignore scale changes and listener registration.
 */
package org.ralvovik.processprofiler3d.resourceanalysis.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.ralvovik.framework.util.ui.scalableview.ScalableComponent;

public class OutputPanel extends JPanel implements ScalableComponent {
    private boolean flag;
    private JButton jButtonOK; 
    private JScrollPane jScrollPane1;
    
    public OutputPanel(){
        flag = true;
        initComponents();
    }
    
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jButtonOK = new JButton();
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent evt) {
        		jButtonOKActionPerformed(evt);
        	}
        });
        // The scroll pane asks for 5000 by 2500 px, which is far larger than the button, so it
        // dominates the panel's preferred size.
        jScrollPane1.setPreferredSize(new Dimension(5000,2500));
        
        add(jScrollPane1);
        add(jButtonOK);
    }
    
    /*
     * Handler of the OK button; clears the flag
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        flag = false;
    }
    
    /**
     * Returns true until OK has been clicked once, and false from then on.
     */
    public boolean getFlag() {
        return flag;
    }

	/**
	 * Returns null as the scalable component, so nothing is offered for scaling.
	 */
	@Override
	public JComponent getComponent() {
		return null;
	}

	@Override
	public double getScale() {
		return 0;
	}

	@Override
	public void setScale(double newScale) {
	}

	@Override
	public void addUpdateListener(UpdateListener listener) {
	}

	@Override
	public void removeUpdateListener(UpdateListener listener) {
	}
}
