package org.ralvovik.processprofiler3d.psen.gui;

import org.deckfour.xes.model.XLog;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.classification.CohortDefinition;
import org.ralvovik.processprofiler3d.psen.classification.CohortDefinitionLiteral;

/**
 * The literal cohort panel used where only the definition is wanted; without a classifier, every
 * value counts as unassigned. The title is shown by the dialog around it.
 */
public class PSENAddGenericCohortPanel extends PSENAddGenericLiteralCohortPanel {

	private static final long serialVersionUID = 1L;

	public PSENAddGenericCohortPanel(CohortClassifier cc, XLog log, int id, String title) {
		// A null cc is replaced by a new classifier, which holds no cohorts.
		super(cc != null ? cc : new CohortClassifier(), log, id);
	}

	public CohortDefinition getCohortDefinition() {
		// A new definition on each call, from the panel's current name, attribute and selected
		// values.
		return new CohortDefinitionLiteral(getCohortName(), getAttribute(), getSelectedValues());
	}
}
