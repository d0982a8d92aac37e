/*
 * Asks the user which of four fixed lifecycle stages to drop, then rebuilds the log trace by trace
 * with an XLogBuilder. It copies every trace attribute and every event whose lifecycle transition
 * is not among the selected stages. Attribute keys come from a LogAnalyser pass over the whole
 * input log, so each trace or event is probed for every key seen anywhere, and only non-null
 * values are written. Classifiers, global attributes and extensions are copied onto the built log
 * afterwards.
 */
package org.ralvovik.processprofiler3d.psen.preprocess;

import java.util.Vector;

import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.log.utils.XLogBuilder;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;

/**
 * This action drops the events whose lifecycle transition is one of the
 * selected lifecycle stages.
 *
 */
public class LPPMergeLifecycleEvents extends LPPAction {
	private Vector<String> gTraceAttrs;
	private Vector<String> gEventAttrs;
	
	public XLog execute(UIPluginContext context, XLog log) {
		LogAnalyser la = new LogAnalyser(log);
		gTraceAttrs = new Vector<String>(la.calcAvailableTraceAttrs());
		gEventAttrs = new Vector<String>(la.calcAvailableEventAttrs());

		Vector<String> availableAttrs=new Vector<String>();
		availableAttrs.add("schedule");
		availableAttrs.add("assign");
		availableAttrs.add("start");
		availableAttrs.add("complete");
		
		// The dialog offers only schedule, assign, start and complete, so events with any other
		// transition value are never dropped.
		Vector<String> remAttrs=PreprocessSelectAttributesPanel.showDialog(context,"Select which lifecycle events to merge:",availableAttrs);
		
		XLogBuilder newLog=XLogBuilder.newInstance();
		newLog.startLog("XLog new Test");
		for(XTrace trace : log) {
			String traceName=getAttributeValueLiteral(trace,"concept:name");
			newLog.addTrace(traceName);
			//do lookup on trace attributes
			for(String s : gTraceAttrs) {
				Object attrValue=getAttributeValue(trace, s);
				if(attrValue != null) {
					AddGenericAttribute(newLog, s, attrValue);
				}

			}		
			//do matching on event attributes
			for(XEvent event: trace) {

				String eventName=getAttributeValueLiteral(event,"concept:name");
				// An event with no lifecycle:transition literal (null) is always kept. Example:
				// selecting start turns A/start, A/complete, B/complete into A/complete,
				// B/complete.
				String lifecycleStage=getAttributeValueLiteral(event,"lifecycle:transition");
				
				/*
				 * Filter out events
				 */
				if((lifecycleStage != null) && remAttrs.contains(lifecycleStage)) {
					//skip selected lifecycle stage
				}else {
					newLog.addEvent(eventName);
					//copy all event attributes
					for(String s : gEventAttrs) {
						Object attrValue=getAttributeValue(event, s);
						if(attrValue != null) {
							AddGenericAttribute(newLog, s, attrValue);
						}
					}
				}

			}
		}
		XLog resLog=newLog.build();
		CopyClassifiers(log, resLog);
		CopyGlobalTraceAttributes(log, resLog);
		CopyGlobalEventAttributes(log, resLog);		
		CopyExtensions(log, resLog);
		return resLog;
	}
}
