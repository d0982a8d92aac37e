// Stand-in for the replay result types of the process-mining host: the kind of one alignment step.
package org.ralvovik.plugins.petrinet.replayresult;

public enum StepTypes {
	/** log move */
	L,
	/** synchronous move */
	LMGOOD,
	/** move of an invisible transition */
	MINVI,
	/** model move */
	MREAL,
	LMNOGOOD, LMREPLACED, LMSWAPPED
}
