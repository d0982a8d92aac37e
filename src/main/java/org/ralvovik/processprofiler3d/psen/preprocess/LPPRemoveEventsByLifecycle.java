/*
 * Drops events whose lifecycle:transition literal the user selects from the values that actually
 * occur in the log, then rebuilds the log without them. execute gathers the distinct transition
 * values across all traces, stores the selection in remAttrs and calls CreateModifiedLog. That
 * method depends on remAttrs and on the key lists set just before. Kept events carry all their
 * non-null attributes. RemoveEmptyTraces runs on the built log before classifiers, global
 * attributes and extensions are copied.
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
 * This action allows removing events based on the lifecycle transition
 * attribute.
 *
 */
public class LPPRemoveEventsByLifecycle extends LPPAction {
	private Vector<String> gTraceAttrs;
	private Vector<String> gEventAttrs;
	private Vector<String> remAttrs;
	
	public XLog execute(UIPluginContext context, XLog log) {
		LogAnalyser la = new LogAnalyser(log);
		gTraceAttrs = new Vector<String>(la.calcAvailableTraceAttrs());
		gEventAttrs = new Vector<String>(la.calcAvailableEventAttrs());

		Vector<String> availableAttrs=new Vector<String>();
		// The dialog offers only transition values found in this log, each once, in first-seen
		// order.
		for(XTrace trace : log) {
			Vector<String> lst=getAvailableLiteralValuesForEvents(trace,"lifecycle:transition");
			for(String v : lst) {
				if(!availableAttrs.contains(v)) {
					availableAttrs.add(v);
				}	
			}
		}
		remAttrs=PreprocessSelectAttributesPanel.showDialog(context,"Select which lifecycle events to remove:",availableAttrs);
		return CreateModifiedLog(log,"XLog new Test");
	}

	public XLog CreateModifiedLog(XLog log,String logName) {
		XLogBuilder newLog=XLogBuilder.newInstance();
		newLog.startLog(logName);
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
				//Filter out events
				String eventLifecycle=getAttributeValueLiteral(event,"lifecycle:transition");
				// Example: selecting schedule and assign leaves only events with other
				// transitions, such as start or complete.
				boolean bRemove=remAttrs.contains(eventLifecycle);
				
				if(bRemove) {
					//remove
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
		RemoveEmptyTraces(resLog);
		CopyClassifiers(log, resLog);
		CopyGlobalTraceAttributes(log, resLog);
		CopyGlobalEventAttributes(log, resLog);		
		CopyExtensions(log, resLog);
		return resLog;
	}
}
