package org.ralvovik.processprofiler3d.psen.preprocess;

import java.util.Vector;

import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.log.utils.XLogBuilder;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;

public class LPPPromoteEventAttributes extends LPPAction {
	private Vector<String> gTraceAttrs;
	private Vector<String> gEventAttrs;	
	private Vector<String> promoted;
	
	/**
	 * Promotion candidates must be computed first because CreateModifiedLog reads the promoted,
	 * gTraceAttrs and gEventAttrs fields.
	 */
	public XLog execute(UIPluginContext context, XLog log) {
		SelectPromotableAttributes(context,log);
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
			
			//promote attributes here
			Vector<String> promotedInTrace=new Vector<String>();
			for(String s : gEventAttrs) {
				// A promoted attribute is written at trace level only where this trace has exactly
				// one distinct value; otherwise the event copy below keeps it.
				if(promoted.contains(s)){
					//Get value
					Vector<Object> vals=getAvailableValuesForEvents(trace, s);
					if(vals.size() == 1) {
						AddGenericAttribute(newLog,s,vals.get(0));
						promotedInTrace.add(s);
						System.out.println("Promoted attribute: "+s);
					}
				}
			}
			
			//do matching on event attributes
			for(XEvent event: trace) {

				String eventName=getAttributeValueLiteral(event,"concept:name");
				newLog.addEvent(eventName);
				//only copy event attributes that were not promoted
				for(String s : gEventAttrs) {
					if(!promotedInTrace.contains(s)) {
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
	/*
	 * Copies the global attributes, moving promoted event attributes to trace level
	 */
	protected void CopyGlobalAttributes(XLog source, XLog target) {
		Vector<XAttribute> pAttrs=new Vector<XAttribute>();
		//only add the attributes available in the new set
		for(XAttribute gatt : source.getGlobalEventAttributes()) {
			if(!promoted.contains(gatt.getKey())) {
				target.getGlobalEventAttributes().add(gatt);
			}else {
				pAttrs.add(gatt);
			}
		}
		for(XAttribute gatt : source.getGlobalTraceAttributes()) {
			target.getGlobalTraceAttributes().add(gatt);
		}
		for(XAttribute gatt: pAttrs) {
			//add attributes copied from the original data set
			target.getGlobalTraceAttributes().add(gatt);
		}
	}
	
	
	public void SelectPromotableAttributes(UIPluginContext context, XLog log) {
		//check the set of attributes - which ones are always the same?
		LogAnalyser la = new LogAnalyser(log);
		gTraceAttrs = new Vector<String>(la.calcAvailableTraceAttrs());
		gEventAttrs = new Vector<String>(la.calcAvailableEventAttrs());	
		promoted = new Vector<String>();
		
		for(XTrace trace : log) {
			for(String s : gEventAttrs) {
				Vector<Object> vals=getAvailableValuesForEvents(trace, s);
				// An attribute becomes a candidate if any single trace has one distinct value for
				// it, not only if every trace does.
				if(vals.size() == 1) {
					//fixed value found - candidate for promotion
					if(!promoted.contains(s)) {
						promoted.add(s);
					}
				}
			}
		}
		// The dialog is shown only when there is at least one candidate; with none, promoted stays
		// empty and the log is copied unchanged.
		if(promoted.size() > 0) {
			promoted = PreprocessSelectAttributesPanel.showDialog(context,"Select which attributes to promote to trace level:", promoted);
		}
	}
}
