/*
 * Builds the panel for a literal cohort. The user picks a trace attribute, moves some of its
 * values from an "available" list to a "selected" list, and names the cohort. showDialog creates
 * and shows the panel, and adds a CohortDefinitionLiteral to the classifier only when the dialog
 * returns 0 and the name is new. The panel listens to its own buttons, checkbox and combo box, and
 * actionPerformed routes each event to a handler. allAvailableValues caches the sorted values of
 * the current attribute and is the base for both the checkbox filter and getUnassignedValues.
 */
package org.ralvovik.processprofiler3d.psen.gui;

import com.fluxicon.slickerbox.components.SlickerButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.deckfour.xes.model.XLog;
import org.ralvovik.framework.util.ui.widgets.ProMComboBox;
import org.ralvovik.framework.util.ui.widgets.ProMList;
import org.ralvovik.framework.util.ui.widgets.ProMPropertiesPanel;
import org.ralvovik.framework.util.ui.widgets.ProMTextField;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohort;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohortLiteral;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.classification.CohortDefinitionLiteral;

public class PSENAddGenericLiteralCohortPanel extends ProMPropertiesPanel implements ActionListener {

	private static final long serialVersionUID = 2643942608122666179L;

	private CohortClassifier mycc;
	private XLog myLog = null;
	private LogAnalyser la = null;
	
	private ProMTextField name;
	private ProMList<String> lstAvailableElements;
	private DefaultListModel<String> lmAvailableElements;
	private ProMList<String> lstSelectedElements;
	private DefaultListModel<String> lmSelectedElements;
	private SlickerButton btnAdd;
	private SlickerButton btnRemove;
	private JCheckBox cbxOnlyUnassigned;
	private ProMComboBox<String> cbxAttribute;
	private Vector<String> allAvailableValues = null;
	
	/**
	 * Shows a dialog that allows the user to define a new literal cohort.
	 * 
	 * @param cc
	 *            CohortClassifier with default cohorts.
	 * @param log
	 *            XLog from which the profiles get extracted.
	 */
	public static void showDialog(CohortClassifier cc, XLog log) {
		// id is the current cohort count, so a classifier holding 3 cohorts suggests the name
		// "cohort4".
		int id = cc.getNumCohorts();
		PSENAddGenericLiteralCohortPanel panel = new PSENAddGenericLiteralCohortPanel(cc, log, id);
		int result = AddCohortPane.showDialog(panel);

		// Any result other than 0 counts as a cancel, and nothing is added.
		if (result != 0)
			return;
		// A duplicate name drops the input without any message to the user.
		if (panel.isDataValid(cc))
			panel.addCohortTo(cc);
	}

	/**
	 * @return Returns the name that the user has entered as the cohort's name.
	 */
	public String getCohortName() {
		return name.getText();
	}

	/**
	 * Copies the selected list into a set, so its order is lost; the set is empty if nothing was
	 * moved.
	 */
	public HashSet<String> getSelectedValues() {
		HashSet<String> vals = new HashSet<String>();
		for (int i=0; i< lmSelectedElements.size(); i++) {
			vals.add(lmSelectedElements.get(i));
		}
		return vals;
	}

	public String getAttribute() {
		return (String) cbxAttribute.getSelectedItem();
	}

	/**
	 * Asks LogAnalyser for the values of the attribute now chosen in the combo box and sorts them
	 * alphabetically.
	 */
	public Vector<String> getAvailableValues() {
		Vector<String> lst = new Vector<String>(la.getAvailableTraceAttrValuesLiteral(getAttribute()));
		Collections.sort(lst);
		return lst;
	}

	public Vector<String> getAttributes() {
		Vector<String> lst = new Vector<String>(ClassificationCohortLiteral.getAvailableAttributes(la));
		Collections.sort(lst);
		return lst;
	}

	/**
	 * Constructor for the dialog to define a new literal cohort.
	 * 
	 * @param cc
	 *            CohortClassifier object to which the new cohort will be added.
	 * @param log
	 *            XLog from which the profiles get extracted.
	 * @param id
	 *            Cohort ID. It will be used to automatically generate a
	 *            suggested cohort name according to the schema 'cohort1',
	 *            'cohort2', and so on.
	 */
	public PSENAddGenericLiteralCohortPanel(CohortClassifier cc, XLog log, int id) {
		super("Add Classifier Cohort");
		mycc = cc;
		myLog = log;
		la = new LogAnalyser(myLog);
		
		BoxLayout layout = new BoxLayout(this, BoxLayout.Y_AXIS);
		this.setLayout(layout);
		this.setBackground(this.getBackground());
		
		this.setAlignmentX(Component.LEFT_ALIGNMENT);
		{
			JPanel listPanel = new JPanel();
			BoxLayout listLayout = new BoxLayout(listPanel, BoxLayout.X_AXIS);
			listPanel.setLayout(listLayout);
			listPanel.setBackground(this.getBackground());

			cbxAttribute = addComboBox("Attribute", getAttributes());
			// The listener is registered only after the combo box has been built and filled.
			cbxAttribute.addActionListener(this);

			name = new ProMTextField();
			name.setText("cohort" + (id+1));
			name.setAlignmentX(Component.LEFT_ALIGNMENT);
			this.add(name);
			
			// This must run after cbxAttribute is assigned, because getAvailableValues reads its
			// current selection.
			allAvailableValues = getAvailableValues();
			lmAvailableElements = new DefaultListModel<String>();
			for (String s : allAvailableValues) {
				lmAvailableElements.addElement(s);
			}
			lstAvailableElements = new ProMList<String>("Available Values", lmAvailableElements);
			lstAvailableElements.setPreferredSize(new Dimension(200, 500));
			listPanel.add(lstAvailableElements);
			
			JPanel buttonPanel = new JPanel();
			BoxLayout buttonLayout = new BoxLayout(buttonPanel, BoxLayout.Y_AXIS);
			buttonPanel.setLayout(buttonLayout);
			buttonPanel.setBackground(this.getBackground());
			btnAdd = new SlickerButton("Add");
			btnAdd.setAlignmentX(Component.CENTER_ALIGNMENT);
			btnAdd.addActionListener(this);
			buttonPanel.add(btnAdd);
			btnRemove = new SlickerButton("Remove");
			btnRemove.setAlignmentX(Component.CENTER_ALIGNMENT);
			btnRemove.addActionListener(this);
			buttonPanel.add(btnRemove);
			
			listPanel.add(buttonPanel);
			
			lmSelectedElements = new DefaultListModel<String>();
			lstSelectedElements = new ProMList<String>("Selected Values", lmSelectedElements);
			lstSelectedElements.setPreferredSize(new Dimension(200, 500));
			listPanel.add(lstSelectedElements);
			
			listPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			
			this.add(listPanel);
		}
		{
			cbxOnlyUnassigned = new JCheckBox("Only show unassigned");
			cbxOnlyUnassigned.setAlignmentX(Component.LEFT_ALIGNMENT);
			cbxOnlyUnassigned.addActionListener(this);
			this.add(cbxOnlyUnassigned);
		}
		this.setPreferredSize(new Dimension(800, 620));
	}

	/**
	 * Method to check whether the data entered in the panel is valid.
	 * 
	 * @param cc
	 *            CohortClassifier object to which the new cohort will be added.
	 * @return True, if data is valid, false if not.
	 */
	public boolean isDataValid(CohortClassifier cc) {
		// Only the name is checked, so an empty name or an empty value selection still passes if
		// that name is not already used.
		String cname = getCohortName();
		boolean bDataIsValid = true;
		if (cc.getCohortNames().contains(cname))
			bDataIsValid = false;
		return bDataIsValid;
	}

	/**
	 * Adds a new cohort to the specified CohortClassifier object.
	 * 
	 * @param cc
	 *            CohortClassifier object to which the new cohort will be added.
	 */
	public void addCohortTo(CohortClassifier cc) {
		String cname = getCohortName();
		HashSet<String> vals = getSelectedValues();
		cc.addCohort(new CohortDefinitionLiteral(cname, getAttribute(), vals));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Each branch matches the event source by identity against one of the four components this
		// panel registered on.
		if (event.getSource() == btnAdd) { addPressed();	} else
		if (event.getSource() == btnRemove) { removePressed(); } else
		if (event.getSource() == cbxOnlyUnassigned) { checkboxToggled(); } else
		if (event.getSource() == cbxAttribute) { attributeChanged(); }
	}

	private void addPressed() {
		// removeElement drops the first equal entry from the model.
		List<String> vals = lstAvailableElements.getSelectedValuesList();
		for(String s : vals) {
			lmAvailableElements.removeElement(s);
		}
		lstAvailableElements.invalidate();
		lstAvailableElements.validate();
		lstAvailableElements.repaint();
		// Moved values go to the end of the selected list, in the order the list reports them as
		// selected.
		for(String s : vals) {
			lmSelectedElements.addElement(s);
		}
		lstSelectedElements.invalidate();
		lstSelectedElements.validate();
		lstSelectedElements.repaint();
	}

	private void removePressed() {
		List<String> vals = lstSelectedElements.getSelectedValuesList();
		for(String s : vals) {
			lmSelectedElements.removeElement(s);
		}
		lstSelectedElements.invalidate();
		lstSelectedElements.validate();
		lstSelectedElements.repaint();
		// Returned values are appended at the end of the available list instead of going back to
		// their sorted place, even when the unassigned filter is on.
		for(String s : vals) {
			lmAvailableElements.addElement(s);
		}
		lstAvailableElements.invalidate();
		lstAvailableElements.validate();
		lstAvailableElements.repaint();
	}

	private void checkboxToggled() {
		// Rebuilds the available list each time it runs. Values already in the selected list are
		// skipped, so no value shows in both lists.
		lmAvailableElements.removeAllElements();
		if (cbxOnlyUnassigned.isSelected()) {
			for (String s : getUnassignedValues()) {
				if (!lmSelectedElements.contains(s)) {
					lmAvailableElements.addElement(s); 
				}
			}
		} else {
			// With the box unchecked, the list is rebuilt from the cached sorted values, which
			// restores alphabetical order.
			for (String s : allAvailableValues) {
				if (!lmSelectedElements.contains(s)) {
					lmAvailableElements.addElement(s);
				}
			}
		}
		lstAvailableElements.invalidate();
		lstAvailableElements.validate();
		lstAvailableElements.repaint();
		
	}

	private void attributeChanged() {
		// The checkbox state is not applied here, so all values of the new attribute are listed
		// even when "Only show unassigned" is checked.
		allAvailableValues = getAvailableValues();
		lmAvailableElements.clear();
		for (String s : allAvailableValues) {
			lmAvailableElements.addElement(s);
		}
		lstAvailableElements.invalidate();
		lstAvailableElements.validate();
		lstAvailableElements.repaint();
		// The selection is emptied because its values belong to the previous attribute.
		lmSelectedElements.clear();
		lstSelectedElements.invalidate();
		lstSelectedElements.validate();
		lstSelectedElements.repaint();
	}
	
	public Vector<String> getUnassignedValues() {
		
		// Filters a copy, so allAvailableValues stays unchanged.
		Vector<String> avalues = new Vector<String>(allAvailableValues);
		for (ClassificationCohort cc : mycc.getCohorts()) {
			if (cc instanceof ClassificationCohortLiteral) {
				ClassificationCohortLiteral ccl = (ClassificationCohortLiteral) cc;
				// Only literal cohorts on the attribute now chosen in the combo box remove values.
				if (ccl.attrName.equals(getAttribute())) {
					int i=0;
					// The index moves on only when nothing is removed, because remove shifts the
					// next element into index i. Example: for [a,b,c] with b and c covered, i=0
					// keeps a, i=1 removes b, c shifts to index 1 and is removed, leaving [a].
					while (i < avalues.size()) {
						if (ccl.containsValue(avalues.get(i))) {
							avalues.remove(i);
						} else {
							i++;
						}
					}
				}
			}
		}
		// Keeps the sorted order of allAvailableValues, minus every value that a matching cohort
		// covers.
		return avalues;
	}

}
