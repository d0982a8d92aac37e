/*
 * Drops events by the value of one user-chosen event attribute. A first dialog picks the
 * attribute, and a second lists every literal value of it found across all traces.
 * CreateModifiedLog then rebuilds the log without the events whose literal value is among the
 * selected ones. Kept traces and events get all their non-null attributes copied.
 * RemoveEmptyTraces is then applied to the built log, and classifiers, global attributes and
 * extensions are copied last.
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
 * This action allows removing events based on the values of a selected event
 * attribute.
 *
 */
public class LPPRemoveEventsByAttribute extends LPPAction {
	private Vector<String> gTraceAttrs;
	private Vector<String> gEventAttrs;
	private Vector<String> remAttrs;
	private String filterAttribute;
	
	public XLog execute(UIPluginContext context, XLog log) {
		LogAnalyser la = new LogAnalyser(log);
		gTraceAttrs = new Vector<String>(la.calcAvailableTraceAttrs());
		gEventAttrs = new Vector<String>(la.calcAvailableEventAttrs());

		Vector<String> remAttrs2=PreprocessSelectAttributesPanel.showDialog(context,"Select an attribute to filter on:",gEventAttrs);
		
		// Only the first selected attribute is used as the filter; any further selections are
		// ignored.
		filterAttribute=remAttrs2.firstElement();
		Vector<String> availableAttrs=new Vector<String>();
		// Values are collected in order of first appearance with duplicates skipped, so each
		// distinct value is offered once.
		for(XTrace trace : log) {
			Vector<String> lst=getAvailableLiteralValuesForEvents(trace,filterAttribute);
			for(String v : lst) {
				if(!availableAttrs.contains(v)) {
					availableAttrs.add(v);
				}	
			}
		}
		remAttrs=PreprocessSelectAttributesPanel.showDialog(context,"Select which values to filter out:",availableAttrs);
		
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
				String eventLifecycle=getAttributeValueLiteral(event,filterAttribute);
				// Example: with filterAttribute org:resource and R2 selected, an event whose
				// resource is R2 is skipped and one with R1 is rebuilt.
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
