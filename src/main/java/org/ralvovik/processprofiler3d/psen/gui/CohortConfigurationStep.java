/*
 * First wizard step for choosing a cohort classifier; applying it returns the panel's classifier
 * with an optional preset. The chosen type is stored in the static classifierType field, which
 * CohortConfigurationStep2 reads when it builds its panel. This step's apply must therefore run
 * before the next step's getComponent.
 */
package org.ralvovik.processprofiler3d.psen.gui;

import javax.swing.JComponent;

import org.deckfour.xes.model.XLog;
import org.ralvovik.framework.util.ui.wizard.ProMWizardStep;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohortLiteral;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohortTimeOfDay;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.classification.CohortPreset;

public class CohortConfigurationStep implements ProMWizardStep<CohortClassifier>
{
	private XLog log;
	
	/**
	 * Static, so the value from the most recent apply is what the next step sees.
	 */
	public static String classifierType = "";
	
	public CohortConfigurationStep( XLog l )
	{
		log = l;
	}
	
	public String getTitle()
	{
		return "Setup Classifiers";
	}

	@Override
	public JComponent getComponent(CohortClassifier model)
	{
		PSENClassifierConfigPanel panel = new PSENClassifierConfigPanel(log);
		return panel;
	}

	@Override
	public boolean canApply(CohortClassifier model, JComponent component)
	{
		return true;
	}

	@Override
	public CohortClassifier apply(CohortClassifier model, JComponent component)
	{
		PSENClassifierConfigPanel panel = (PSENClassifierConfigPanel)component;
		classifierType = panel.getSelectedClassifierType();
		CohortClassifier cc = panel.getClassifier();
		if (panel.getSelectedPreset() != "None")
		{
			CohortPreset preset = null;
			if (panel.getSelectedClassifierType().equals(ClassificationCohortTimeOfDay.classifierName))
			{
				preset = CohortClassifier.getPreset(panel.getSelectedPreset(), panel.getSelectedAttribute(), log);
			}
			else if (panel.getSelectedClassifierType().equals(ClassificationCohortLiteral.classifierName))
			{
				preset = CohortClassifier.getPreset(panel.getSelectedPreset(), panel.getSelectedAttribute(), log);
			}
			if (preset != null)
			{
				cc.setPreset(preset);
			}
		}
		return cc;
	}
}
