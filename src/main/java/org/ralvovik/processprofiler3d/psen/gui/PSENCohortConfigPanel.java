/*
 * Shows the cohort names of a CohortClassifier in a list, with Add, Edit and Remove buttons that
 * act on that classifier. The classifier reference passed to the constructor is kept, not copied,
 * so changes made here are seen by the caller. Every button press first runs its action and then
 * rebuilds the list model from classifier.getCohortNames(). In this way the list always reflects
 * the classifier after the action, whatever the action did.
 */
package org.ralvovik.processprofiler3d.psen.gui;

import com.fluxicon.slickerbox.components.SlickerButton;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.deckfour.xes.model.XLog;
import org.ralvovik.framework.util.ui.widgets.ProMList;
import org.ralvovik.framework.util.ui.widgets.ProMPropertiesPanel;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;

public class PSENCohortConfigPanel extends ProMPropertiesPanel implements ActionListener, MouseListener {
	
	private static final long serialVersionUID = 3081495994837953427L;

	private XLog log;
	private CohortClassifier 	classifier = null;
	
	private ProMList<String> lst;
	private DefaultListModel<String> lm;
	
	private JButton btnAdd;
	private JButton btnEdit;
	private JButton btnRemove;
	
	private String classifierType = "";
	
	/**
	 * Reads the current selection straight from the list widget; the helpers call it before the
	 * model is rebuilt, since the rebuild clears the selection.
	 */
	public List<String> getSelectedItems() {
		return lst.getSelectedValuesList();
	}
		
	public PSENCohortConfigPanel(XLog log, CohortClassifier cc, String cType) {
		super("Classifier Cohort Configuration");
		
		this.classifier = cc;
		this.classifierType = cType;
		this.log = log;
		
		// The classifier must be non-null here; its names seed the model in their given order.
		Vector<String> l = classifier.getCohortNames();
		
		lm = new DefaultListModel<String>();
		for (String s : l){
			lm.addElement(s);
		}

        lst = new ProMList<String>("Classifier Cohorts", lm);
        lst.setPreferredSize(new Dimension(800, 500));
        lst.addMouseListener(this);
        this.add(lst);
        
		JPanel panel = new JPanel();
		BoxLayout layout = new BoxLayout(panel, BoxLayout.X_AXIS);
		panel.setLayout(layout);
		panel.setBackground(this.getBackground());

        btnAdd = new SlickerButton("Add");
        btnAdd.addActionListener(this);
        panel.add(btnAdd);

        btnEdit = new SlickerButton("Edit");
        btnEdit.addActionListener(this);
        panel.add(btnEdit);
        
        btnRemove = new SlickerButton("Remove");
        btnRemove.addActionListener(this);
        panel.add(btnRemove);
        
        this.add(panel);
	}
	

	@Override
	public void actionPerformed(ActionEvent aEvent) {
		if (aEvent.getSource() == btnAdd) {
			// The add dialog gets the same classifier and log, and adds cohorts to it directly;
			// the refresh below then picks them up.
			PSENAddGenericCohortPanel.showDialog(classifier, log);	
		} else if (aEvent.getSource() == btnEdit) {
			editHelper();
		} else if (aEvent.getSource() == btnRemove) {
			removeHelper();
		}

		
		// Runs after every button, so the list is rebuilt even when an action changed nothing;
		// clearing first prevents duplicate entries.
		lm.removeAllElements();
		for (String s : classifier.getCohortNames()){
			lm.addElement(s);
		}

		// Forces the list to lay itself out again and redraw after the model was replaced.
		lst.invalidate();
		lst.validate();
		lst.repaint();
	}


	private void editHelper() {
		List<String> lst = getSelectedItems();
		for (String s : lst){
			
		}
	}

	private void removeHelper() {
		// The selected names are read before actionPerformed clears the model, because clearing
		// also drops the selection.
		List<String> lst = getSelectedItems();
		for (String s : lst){
			// Each selected name is removed from the classifier by name; the list model itself is
			// left for actionPerformed to rebuild.
			classifier.removeCohort(s);
		}
	}

	@Override
	public void mouseClicked(MouseEvent arg0) {
			if (arg0.getButton() == MouseEvent.BUTTON1){
				// single click
			}
	}


	@Override
	public void mouseEntered(MouseEvent arg0) {
		
	}


	@Override
	public void mouseExited(MouseEvent arg0) {
		
	}


	@Override
	public void mousePressed(MouseEvent arg0) {
				
	}


	@Override
	public void mouseReleased(MouseEvent arg0) {
		
		
	}
}
