/*
 * Lets the user pick a classifier type, an attribute and a preset for one event log, using three
 * combo boxes in a properties panel. A LogAnalyser built once from the log supplies the attribute
 * names. The constructor fills the type box with three cohort classifier names, fills the
 * attribute box with sorted literal trace attribute names, and then loads presets for the
 * attribute that box selects. When the classifier type changes, the attribute list is rebuilt from
 * that classifier's own getAvailableAttributes, and the presets are reloaded. Presets are
 * refreshed only on a type change, not when the user picks another attribute.
 */
package org.ralvovik.processprofiler3d.psen.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import org.deckfour.xes.model.XLog;
import org.ralvovik.framework.util.ui.widgets.ProMComboBox;
import org.ralvovik.framework.util.ui.widgets.ProMPropertiesPanel;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohortIntRange;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohortLiteral;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohortTimeOfDay;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;

public class PSENClassifierConfigPanel extends ProMPropertiesPanel implements ActionListener 
{

    private static final long serialVersionUID = -6472747647763402268L;
	private ProMComboBox<String> cbxClassifierType;
    private ProMComboBox<String> cbxAttribute;
    private ProMComboBox<String> cbxPreset;
    private XLog log;
    /**
     * Built once in the constructor and reused by every later type change, so the log is analysed
     * only through this one instance.
     */
    private LogAnalyser la;

	public PSENClassifierConfigPanel(XLog log) {
        super("Classifier Configuration");
        
        this.log = log;
        this.la = new LogAnalyser(log);
        
        Vector<String> cohortTypes = new Vector<String>();
        cohortTypes.add(ClassificationCohortLiteral.classifierName);
        cohortTypes.add(ClassificationCohortTimeOfDay.classifierName);
        cohortTypes.add(ClassificationCohortIntRange.classifierName);
        cbxClassifierType = addComboBox("Classifier type", cohortTypes);
        
        Vector<String> attrs = null;
        // Chooses between two LogAnalyser calls: the first when the log reports global trace
        // attributes, the second otherwise.
        if (la.HasGlobalTraceAttributes()) {
        	attrs = new Vector<String>(la.getAvailableTraceAttrsLiteral());
        }
        else {
        // TODO: display warning
        	attrs = new Vector<String>(la.calcAvailableTraceAttrsLiteral());
        }
        
        // Sorting happens before the box is filled, so the list is alphabetical and the attribute
        // selected on construction is the one the presets below are computed for.
        Collections.sort(attrs); 
        cbxAttribute = addComboBox("Attribute", attrs);

        // Uses getSelectedAttribute, so this line must stay after the attribute box is created and
        // filled.
        cbxPreset = addComboBox("Preset", CohortClassifier.getPresetNames(getSelectedAttribute(), log));
        
        // The listener is added last, so no type event can reach actionPerformed while
        // cbxAttribute or cbxPreset are still null.
        cbxClassifierType.addActionListener(this);
    }

    public String getSelectedClassifierType() {
        return (String)cbxClassifierType.getSelectedItem();
    }
    
    public String getSelectedAttribute() {
        return (String)cbxAttribute.getSelectedItem();
    }

    public String getSelectedPreset() {
        return (String)cbxPreset.getSelectedItem();
    }

    public CohortClassifier getClassifier() {
    	CohortClassifier cc = new CohortClassifier();
    	
    	return cc;
    }

	@SuppressWarnings("unchecked")
	@Override
	public void actionPerformed(ActionEvent arg0) {
        // Only the type box has this panel as a listener; the check ignores any other source.
        if (arg0.getSource() == cbxClassifierType) {
        	// Both dependent boxes are emptied first so that the refill replaces their items
        	// rather than appending to them.
        	cbxAttribute.removeAllItems();
        	cbxPreset.removeAllItems();
        	Vector<String> attrs = null;
        	Vector<String> presets = null;
        	
        	String selectedClassifierType = getSelectedClassifierType();
        	// The type box holds only the three names added in the constructor, so one of these
        	// branches always sets attrs before the sort.
        	if (selectedClassifierType.equals(ClassificationCohortTimeOfDay.classifierName)) {
        		attrs = new Vector<String>(ClassificationCohortTimeOfDay.getAvailableAttributes(la));

        	}
        	else if (selectedClassifierType.equals(ClassificationCohortLiteral.classifierName)) {
        		attrs = new Vector<String>(ClassificationCohortLiteral.getAvailableAttributes(la));
        	}
        	else if (selectedClassifierType.equals(ClassificationCohortIntRange.classifierName)) {
        		attrs = new Vector<String>(ClassificationCohortIntRange.getAvailableAttributes(la));
        	}
        	Collections.sort(attrs); 
        	cbxAttribute.addAllItems(attrs);
        	// The presets follow the first attribute of the new list, now selected.
        	presets = new Vector<String>(CohortClassifier.getPresetNames(getSelectedAttribute(), log));
        	cbxPreset.addAllItems(presets);
        }
	}
}
