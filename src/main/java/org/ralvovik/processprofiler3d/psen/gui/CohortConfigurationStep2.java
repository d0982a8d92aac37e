/*
 * Second wizard step, where the user defines cohorts on the first step's classifier, using the
 * classifier type stored by that step.
 */
package org.ralvovik.processprofiler3d.psen.gui;

import java.awt.Dimension;

import javax.swing.JComponent;

import org.deckfour.xes.model.XLog;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.framework.util.ui.wizard.ProMWizardStep;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;

public class CohortConfigurationStep2 implements ProMWizardStep<CohortClassifier>
{
	private XLog log;
	private UIPluginContext context;
	
	public CohortConfigurationStep2( XLog l)
	{
		log = l;
	}
	
	public String getTitle()
	{
		return "Configure Classifier Cohorts";
	}

	@Override
	public JComponent getComponent(CohortClassifier model)
	{
		PSENCohortConfigPanel panel = new PSENCohortConfigPanel(log, model, CohortConfigurationStep.classifierType);
		panel.setPreferredSize(new Dimension(1000,500));
		return panel;
	}

	@Override
	public boolean canApply(CohortClassifier model, JComponent component)
	{
		return (model.getNumCohorts() >= 2);
	}

	@Override
	public CohortClassifier apply(CohortClassifier model, JComponent component)
	{
		// Returns the model unchanged, so edits made in the panel count only if they were applied
		// to this model object.
		return model;
	}
}
