/*
 * Removes a chosen set of trace attribute keys from every trace while keeping all traces, events
 * and event attributes. The execute overloads set the log-wide key lists from a LogAnalyser and
 * set remAttrs, either from a dialog over the trace keys or from the caller. Only then does
 * CreateModifiedLog read those fields to rebuild the log. Global trace attributes are filtered by
 * the same list; classifiers, global event attributes and extensions are copied unchanged.
 */
package org.ralvovik.processprofiler3d.psen.preprocess;

import java.util.Vector;

import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.log.utils.XLogBuilder;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;

/**
 * This action allows removing selected trace attributes.
 *
 */
public class LPPRemoveTraceAttributes extends LPPAction {
	private Vector<String> gTraceAttrs;
	private Vector<String> gEventAttrs;	
	private Vector<String> remAttrs;
	
	public XLog execute(UIPluginContext context, XLog log) {
		LogAnalyser la = new LogAnalyser(log);
		gTraceAttrs = new Vector<String>(la.calcAvailableTraceAttrs());
		gEventAttrs = new Vector<String>(la.calcAvailableEventAttrs());

		remAttrs=PreprocessSelectAttributesPanel.showDialog(context,"Select which attributes to remove:",gTraceAttrs);
		return CreateModifiedLog(log,"XLog new Test");
	}
	
	/**
	 * context is unused in this overload; the two overloads taking remAttrs give the same result
	 * for the same input.
	 */
	public XLog execute(UIPluginContext context, XLog log,Vector<String> remAttrs) {
		LogAnalyser la = new LogAnalyser(log);
		gTraceAttrs = new Vector<String>(la.calcAvailableTraceAttrs());
		gEventAttrs = new Vector<String>(la.calcAvailableEventAttrs());
		this.remAttrs=remAttrs;
		return CreateModifiedLog(log,"XLog new Test");
	}
	public XLog execute(XLog log,Vector<String> remAttrs) {
		LogAnalyser la = new LogAnalyser(log);
		gTraceAttrs = new Vector<String>(la.calcAvailableTraceAttrs());
		gEventAttrs = new Vector<String>(la.calcAvailableEventAttrs());
		this.remAttrs=remAttrs;
		return CreateModifiedLog(log,"XLog new Test");
	}
	
	public XLog CreateModifiedLog(XLog log,String logName) {
		XLogBuilder newLog=XLogBuilder.newInstance();
		newLog.startLog(logName);
		for(XTrace trace : log) {
			// The trace name is read and passed to addTrace before the filter runs, independent of
			// remAttrs.
			String traceName=getAttributeValueLiteral(trace,"concept:name");
			newLog.addTrace(traceName);
			//do lookup on trace attributes
			for(String s : gTraceAttrs) {
				//Filter out trace attributes
				if(!remAttrs.contains(s)) {
					// Example: with remAttrs holding cost, a trace with keys concept:name and cost
					// gets only concept:name written here.
					Object attrValue=getAttributeValue(trace, s);
					if(attrValue != null) {
						AddGenericAttribute(newLog, s, attrValue);
					}
				}
			}		
			//do matching on event attributes
			for(XEvent event: trace) {

				String eventName=getAttributeValueLiteral(event,"concept:name");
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
		XLog resLog=newLog.build();
		CopyClassifiers(log, resLog);
		CopyGlobalTraceAttributesFiltered(log, resLog);
		CopyGlobalEventAttributes(log, resLog);		
		CopyExtensions(log, resLog);
		return resLog;
	}

	protected void CopyGlobalTraceAttributesFiltered(XLog source, XLog target) {
		//only add the attributes available in the new set
		for(XAttribute gatt : source.getGlobalTraceAttributes()) {
			// Matching is by key, so the global trace attribute list loses exactly the keys in
			// remAttrs.
			if(!remAttrs.contains(gatt.getKey())) {
				target.getGlobalTraceAttributes().add(gatt);
			}
		}
	}
}
