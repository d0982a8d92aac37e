/*
 * Removes a chosen set of event attribute keys from every event while keeping all events, traces
 * and trace attributes. Each execute overload first rebuilds the log-wide trace and event key
 * lists with a LogAnalyser. It then fills remAttrs, either from a dialog over the event keys or
 * from the caller. Only then does it call CreateModifiedLog, which reads those fields. The rebuilt
 * log gets the source classifiers, global trace attributes and extensions, and global event
 * attributes are filtered by the same removal list.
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

public class LPPRemoveEventAttributes extends LPPAction {
	private Vector<String> gTraceAttrs;
	private Vector<String> gEventAttrs;	
	private Vector<String> remAttrs;
	
	public XLog execute(UIPluginContext context, XLog log) {
		LogAnalyser la = new LogAnalyser(log);
		gTraceAttrs = new Vector<String>(la.calcAvailableTraceAttrs());
		gEventAttrs = new Vector<String>(la.calcAvailableEventAttrs());

		remAttrs=PreprocessSelectAttributesPanel.showDialog(context,"Select which attributes to remove:",gEventAttrs);
		return CreateModifiedLog(log);
	}
	/**
	 * The context argument is not used here; the removal list is taken as given instead of being
	 * asked for.
	 */
	public XLog execute(UIPluginContext context, XLog log,Vector<String> remAttrs) {
		LogAnalyser la = new LogAnalyser(log);
		gTraceAttrs = new Vector<String>(la.calcAvailableTraceAttrs());
		gEventAttrs = new Vector<String>(la.calcAvailableEventAttrs());
		this.remAttrs=remAttrs;
		return CreateModifiedLog(log);
	}
	public XLog execute(XLog log,Vector<String> remAttrs) {
		LogAnalyser la = new LogAnalyser(log);
		gTraceAttrs = new Vector<String>(la.calcAvailableTraceAttrs());
		gEventAttrs = new Vector<String>(la.calcAvailableEventAttrs());
		this.remAttrs=remAttrs;
		return CreateModifiedLog(log);
	}

	/**
	 * Must run after one of the execute overloads, since it reads gTraceAttrs, gEventAttrs and
	 * remAttrs. Example: with event keys org:resource and time:timestamp and remAttrs holding
	 * org:resource, each rebuilt event gets only its name and its timestamp.
	 */
	public XLog CreateModifiedLog(XLog log) {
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
				newLog.addEvent(eventName);
				//only copy event attributes that are not in the removed list
				for(String s : gEventAttrs) {
					//Filter out event attributes
					if(!remAttrs.contains(s)) {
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
		CopyGlobalEventAttributesFiltered(log, resLog);
		CopyExtensions(log, resLog);
		return resLog;		
	}
	/*
	 * Only copy global event attributes that were not removed
	 */
	protected void CopyGlobalEventAttributesFiltered(XLog source, XLog target) {
		//only add the attributes available in the new set
		for(XAttribute gatt : source.getGlobalEventAttributes()) {
			// Matching is by key, so a removed key also disappears from the global event attribute
			// list of the result.
			if(!remAttrs.contains(gatt.getKey())) {
				target.getGlobalEventAttributes().add(gatt);
			}
		}
	}
}
