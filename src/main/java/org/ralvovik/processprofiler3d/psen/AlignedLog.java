/*
 * Names the trace and event attributes that mark a log as annotated with alignment results, and
 * reads two of them back from single events. CheckLogIsAligned asks a LogAnalyser for every trace
 * and event attribute key found by scanning the whole log. getLocalNodeId and getStepType read a
 * literal event attribute through LPPAction, and getStepType turns the text into a StepTypes
 * constant.
 */
package org.ralvovik.processprofiler3d.psen;

import java.util.HashSet;

import org.deckfour.xes.model.XEvent;
import org.ralvovik.plugins.petrinet.replayresult.StepTypes;
import org.ralvovik.processprofiler3d.psen.preprocess.LPPAction;

public class AlignedLog {

	public static String ATT_NAME_REPLAY_GROUP_ID = "alignment:replayResultGroupId";
	public static String ATT_NAME_IS_RELIABLE = "alignment:isReliable";
	public static String ATT_NAME_IS_BROKEN = "alignment:isBroken";
	public static String ATT_NAME_IS_PERFECT_FIT = "alignment:isPerfectFit";
	public static String ATT_NAME_NODE_ID = "alignment:localNodeId";
	public static String ATT_NAME_STEP_TYPE = "alignment:stepType";

	/**
	 * True as soon as any one of three markers is present: the reliability key on some trace, or
	 * the node id or step type key on some event. Both key sets come from full scans of the log,
	 * so the cost grows with the number of events.
	 */
	public static boolean CheckLogIsAligned(LogAnalyser analyser) {
		HashSet<String> lst = analyser.calcAvailableTraceAttrs();
		HashSet<String> lst2 = analyser.calcAvailableEventAttrs();

		return lst.contains(ATT_NAME_IS_RELIABLE) || lst2.contains(ATT_NAME_NODE_ID)
				|| lst2.contains(ATT_NAME_STEP_TYPE);
	}

	public static String getLocalNodeId(XEvent evt) {
		return LPPAction.getAttributeValueLiteral(evt, ATT_NAME_NODE_ID);
	}

	public static StepTypes getStepType(XEvent evt) {

		String val;
		val = LPPAction.getAttributeValueLiteral(evt, ATT_NAME_STEP_TYPE);

		// Each branch accepts either the constant's toString text or its bare constant name, so
		// both spellings map to the same value; any other text falls through to null.
		if ((val.equals(StepTypes.L.toString())) || (val.equals("L")))
			return StepTypes.L;
		else if ((val.equals(StepTypes.LMGOOD.toString())) || (val.equals("LMGOOD")))
			return StepTypes.LMGOOD;
		else if ((val.equals(StepTypes.MINVI.toString())) || (val.equals("MINVI")))
			return StepTypes.MINVI;
		else if ((val.equals(StepTypes.MREAL.toString())) || (val.equals("MREAL")))
			return StepTypes.MREAL;
		else if ((val.equals(StepTypes.LMNOGOOD.toString())) || (val.equals("LMNOGOOD")))
			return StepTypes.LMNOGOOD;
		else if ((val.equals(StepTypes.LMREPLACED.toString())) || (val.equals("LMREPLACED")))
			return StepTypes.LMREPLACED;
		else if ((val.equals(StepTypes.LMSWAPPED.toString())) || (val.equals("LMSWAPPED")))
			return StepTypes.LMSWAPPED;
		else
			return null;
	}
}
