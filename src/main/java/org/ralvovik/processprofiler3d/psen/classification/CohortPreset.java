/*
 * Holds a named, ordered group of cohort definitions, with the name defaulting to "Preset".
 */
package org.ralvovik.processprofiler3d.psen.classification;

import java.util.Vector;

public class CohortPreset {

	public String presetName = "Preset";
	
	public Vector<CohortDefinition> cohortDefs = new Vector<CohortDefinition>();
	
}
