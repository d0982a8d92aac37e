package org.ralvovik.processprofiler3d.psen.classification;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JComponent;

import org.deckfour.uitopia.api.event.TaskListener.InteractionResult;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.framework.util.ui.wizard.ProMWizardStep;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;
import org.ralvovik.processprofiler3d.psen.gui.CohortConfigurationStep;
import org.ralvovik.processprofiler3d.psen.gui.CohortConfigurationStep2;

/**
 * A tree of cohorts under a root that holds every trace. Cohort IDs are the positions in
 * getCohorts(), which lists the tree depth first; a trace belongs to the deepest cohort it fits,
 * trying siblings in the order they were added.
 */
public class CohortClassifier {

	private static final String PRESET_PER_VALUE = "One cohort per value";

	/** Presets the user has saved in this session. */
	public static Vector<CohortPreset> customPresets = new Vector<CohortPreset>();

	/**
	 * The root's definition is null and it is never listed in cohorts, so IDs start at 0 with its
	 * first child.
	 */
	private ClassificationCohort root = new ClassificationCohort(null);
	private Vector<ClassificationCohort> cohorts = new Vector<ClassificationCohort>();

	/**
	 * Runs the two configuration steps (classifier type and preset, then the cohorts). A step is
	 * shown again until it can be applied; null if the user cancels.
	 */
	public static CohortClassifier Create(UIPluginContext context, XLog log) {
		// Each step's apply may return a different classifier; the next step and the caller get
		// that one.
		CohortClassifier cc = new CohortClassifier();
		Vector<ProMWizardStep<CohortClassifier>> steps = new Vector<ProMWizardStep<CohortClassifier>>();
		steps.add(new CohortConfigurationStep(log));
		steps.add(new CohortConfigurationStep2(log));
		for (ProMWizardStep<CohortClassifier> step : steps) {
			// The component is built once per step, so entries survive when the step is shown
			// again after canApply rejects them.
			JComponent component = step.getComponent(cc);
			do {
				if (context.showConfiguration(step.getTitle(), component) != InteractionResult.CONTINUE) {
					return null;
				}
			} while (!step.canApply(cc, component));
			cc = step.apply(cc, component);
		}
		return cc;
	}

	/** "None", a cohort per value when attr is a literal trace attribute, then the saved presets. */
	public static Vector<String> getPresetNames(String attr, XLog log) {
		Vector<String> names = new Vector<String>();
		names.add("None");
		// A null attr, or one that is not a literal trace attribute, offers no per-value preset.
		if (attr != null && ClassificationCohortLiteral.getAvailableAttributes(new LogAnalyser(log)).contains(attr)) {
			names.add(PRESET_PER_VALUE);
		}
		for (CohortPreset cp : customPresets) {
			names.add(cp.presetName);
		}
		return names;
	}

	public static CohortPreset getPreset(String presetName, String attr, XLog log) {
		if (PRESET_PER_VALUE.equals(presetName)) {
			CohortPreset cp = new CohortPreset();
			cp.presetName = presetName;
			Vector<String> values = new Vector<String>(new LogAnalyser(log).getAvailableTraceAttrValuesLiteral(attr));
			// Sorted so the cohorts, and the IDs setPreset gives them, follow the value order.
			Collections.sort(values);
			for (String v : values) {
				HashSet<String> vals = new HashSet<String>();
				vals.add(v);
				cp.cohortDefs.add(new CohortDefinitionLiteral(v, attr, vals));
			}
			return cp;
		}
		for (CohortPreset cp : customPresets) {
			if (cp.presetName.equals(presetName)) {
				return cp;
			}
		}
		// Unknown names, "None" among them, give null.
		return null;
	}

	/**
	 * Only top-level cohorts are taken; deeper ones come along only through each definition's
	 * children.
	 */
	public CohortPreset getPreset() {
		CohortPreset cp = new CohortPreset();
		for (ClassificationCohort c : root.getChildren()) {
			cp.cohortDefs.add(c.getCohortDefinition());
		}
		return cp;
	}

	public void setPreset(CohortPreset preset) {
		// The whole tree is replaced, so cohorts added before are dropped.
		root = new ClassificationCohort(null);
		for (CohortDefinition cd : preset.cohortDefs) {
			root.addChild(cd.createClassificationCohort());
		}
		// IDs are positions, so they are rebuilt after every change to the tree.
		renumber();
	}

	public void addCohort(CohortDefinition cd) {
		addCohort(cd.createClassificationCohort());
	}

	public void addCohort(ClassificationCohort c) {
		root.addChild(c);
		renumber();
	}

	/** Removes the first cohort of that name, with its sub-cohorts. */
	public void removeCohort(String name) {
		for (ClassificationCohort c : cohorts) {
			if (c.getName().equals(name)) {
				c.getParent().getChildren().remove(c);
				if (c.getParent().getCohortDefinition() != null)
					c.getParent().getCohortDefinition().children.remove(c.getCohortDefinition());
				// Only the first match is removed; further cohorts of the same name stay.
				break;
			}
		}
		renumber();
	}

	private void renumber() {
		cohorts.clear();
		collect(root);
	}

	private void collect(ClassificationCohort c) {
		for (ClassificationCohort child : c.getChildren()) {
			// The ID is set before recursing, so IDs follow the depth-first order. With root
			// children A (child A1) and B: A=0, A1=1, B=2.
			child.setID(cohorts.size());
			cohorts.add(child);
			collect(child);
		}
	}

	public int getNumCohorts() {
		return cohorts.size();
	}

	public Vector<String> getCohortNames() {
		Vector<String> names = new Vector<String>();
		for (ClassificationCohort c : cohorts) {
			names.add(c.getName());
		}
		return names;
	}

	public Vector<ClassificationCohort> getCohorts() {
		// The internal vector, not a copy; renumber clears and refills it.
		return cohorts;
	}

	public ClassificationCohort getRoot() {
		return root;
	}

	/** The ID of the deepest cohort the trace fits, -1 if it fits none. */
	public int mapTrace2Cohort(XTrace trace) {
		// A trace that fits a cohort but none of its children keeps that cohort's ID; one that
		// fits no top-level cohort keeps -1.
		int id = -1;
		ClassificationCohort c = root;
		boolean deeper = true;
		while (deeper) {
			deeper = false;
			for (ClassificationCohort child : c.getChildren()) {
				if (child.isPartOfCohort(trace)) {
					id = child.getID();
					c = child;
					deeper = true;
					break;
				}
			}
		}
		return id;
	}

	/** Cases per cohort ID (IDs without cases are left out), with -1: in no cohort, -2: all cases. */
	public HashMap<Integer, Integer> getCohortCaseHistogram(XLog log) {
		HashMap<Integer, Integer> histogram = new HashMap<Integer, Integer>();
		// -1 starts at 0 so it is present even when every trace fits a cohort. The loop counts
		// into it like any other ID.
		histogram.put(-1, 0);
		histogram.put(-2, log.size());
		for (XTrace trace : log) {
			int id = mapTrace2Cohort(trace);
			histogram.put(id, histogram.containsKey(id) ? histogram.get(id) + 1 : 1);
		}
		return histogram;
	}
}
