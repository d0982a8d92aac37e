/*
 * Offers a two-list picker where Add moves highlighted strings from the left list to the right
 * list and Remove moves them back. The right list starts filled with the given values and the left
 * list starts empty. When the dialog result is 0, the right list's contents are returned,
 * otherwise an empty vector.
 */
package org.ralvovik.processprofiler3d.psen.preprocess;

import com.fluxicon.slickerbox.components.SlickerButton;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;

import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.framework.util.ui.widgets.ProMList;
import org.ralvovik.framework.util.ui.widgets.ProMPropertiesPanel;
import org.ralvovik.framework.util.ui.widgets.ProMTextField;
import org.ralvovik.processprofiler3d.psen.gui.AddCohortPane;

public class PreprocessSelectAttributesPanel extends ProMPropertiesPanel implements ActionListener {
	
	private static final long serialVersionUID = 2643942608122666179L;
	private ProMTextField name;
	private ProMList<String> lst;
	private DefaultListModel<String> lm;
	private ProMList<String> lst2;
	private DefaultListModel<String> lm2;
	private SlickerButton btn;
	private SlickerButton btn2;

	/**
	 * Returns the right-hand list contents in their current order; any non-zero dialog result
	 * yields an empty vector, never null.
	 */
	public static Vector<String> showDialog(UIPluginContext context, String title, Vector<String> availableValues) {
		PreprocessSelectAttributesPanel glcp = new PreprocessSelectAttributesPanel(title, availableValues);
		int result = AddCohortPane.showDialog(context, title, glcp);
		
		if(result == 0) {
			return glcp.getSelectedValues();
		} else {
			return new Vector<String>();
		}
		
	}
	
	public Vector<String> getSelectedValues() {
		Vector<String> vals = new Vector<String>();
		for(int i = 0; i < lm2.size(); i++) {
			vals.add(lm2.get(i));
		}
		return vals;
	}
	
	public PreprocessSelectAttributesPanel(String title, Vector<String> availableValues) {
		super(title);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBackground(this.getBackground());
		JPanel panel = new JPanel();
		BoxLayout layout = new BoxLayout(panel, BoxLayout.X_AXIS);
		panel.setLayout(layout);
		panel.setBackground(this.getBackground());
		// Left model; nothing fills it here, so it holds only values moved out of the right list.
		lm = new DefaultListModel<String>();
		
		lst = new ProMList<String>("Available Values", lm);
		lst.setPreferredSize(new Dimension(200,500));
		panel.add(lst);
		JPanel panel2 = new JPanel();
		BoxLayout layout2 = new BoxLayout(panel2, BoxLayout.Y_AXIS);
		panel2.setLayout(layout2);
		panel2.setBackground(this.getBackground());
		btn = new SlickerButton("Add");
		btn.addActionListener(this);
		panel2.add(btn);
		btn2 = new SlickerButton("Remove");
		btn2.addActionListener(this);
		panel2.add(btn2);
		panel.add(panel2);
		
		// The given values pre-fill the right list, so returning them unchanged needs no user
		// action.
		lm2 = new DefaultListModel<String>();
		for(String s : availableValues) {
			lm2.addElement(s);
		}
		lst2 = new ProMList<String>("Selected Values", lm2);
		lst2.setPreferredSize(new Dimension(200,500));
		panel.add(lst2);
		add(panel);
		this.setPreferredSize(new Dimension(800,600));
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		if(arg0.getSource() == btn) {
			addPressed();
		} else if(arg0.getSource() == btn2) {
			removePressed();
		}
	}
	
	/**
	 * removeElement drops the first equal entry, so with duplicate strings a different copy may
	 * leave than the one highlighted. Moved values go to the end of the target list, and each list
	 * is revalidated and repainted afterwards.
	 */
	private void addPressed() {
		List<String> vals = lst.getSelectedValuesList();
		for(String s : vals) {
			lm.removeElement(s);
		}
		lst.invalidate();
		lst.validate();
		lst.repaint();
		
		for(String s : vals) {
			lm2.addElement(s);
		}
		lst2.invalidate();
		lst2.validate();
		lst2.repaint();
		
		
	}
	
	/**
	 * Mirror of addPressed, moving the right list's selection back to the end of the left list.
	 */
	private void removePressed() {
		List<String> vals = lst2.getSelectedValuesList();
		for(String s : vals) {
			lm2.removeElement(s);
		}
		lst2.invalidate();
		lst2.validate();
		lst2.repaint();


		for(String s : vals) {
			lm.addElement(s);
		}
		lst.invalidate();
		lst.validate();
		lst.repaint();
		
	}
}
