/*
 * Keeps only the traces that match a cohort the user defines in a dialog. Each kept trace is
 * copied with all its non-null trace attributes and all its events and event attributes. execute
 * builds the cohort from the panel only when the dialog returns 0; otherwise it hands back the
 * input log object itself. CreateModifiedLog therefore relies on ccx being set first. Classifiers,
 * global attributes and extensions of the source are copied onto the rebuilt log.
 */
package org.ralvovik.processprofiler3d.psen.preprocess;

import java.util.Vector;

import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.log.utils.XLogBuilder;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohort;
import org.ralvovik.processprofiler3d.psen.gui.AddCohortPane;
import org.ralvovik.processprofiler3d.psen.gui.PSENAddGenericCohortPanel;

/**
 * This action keeps only the traces that belong to a selected cohort.
 *
 */
public class LPPRemoveTracesByAttribute extends LPPAction {
	private Vector<String> gTraceAttrs;
	private Vector<String> gEventAttrs;
	private ClassificationCohort ccx;
	
	public XLog execute(UIPluginContext context, XLog log) {
		LogAnalyser la = new LogAnalyser(log);
		gTraceAttrs = new Vector<String>(la.calcAvailableTraceAttrs());
		gEventAttrs = new Vector<String>(la.calcAvailableEventAttrs());

		PSENAddGenericCohortPanel panel=new PSENAddGenericCohortPanel(null,log,0,"Select traces to keep");
		int result=AddCohortPane.showDialog(panel,"Select traces to keep");
		//0 means the dialog was approved
		if(result == 0) {
			ccx=panel.getCohortDefinition().createClassificationCohort();
			return CreateModifiedLog(log,"XLog new Test");
		}
		// Any other dialog result leaves the log untouched and ccx unchanged.
		return log;
	}

	public XLog CreateModifiedLog(XLog log,String logName) {
		XLogBuilder newLog=XLogBuilder.newInstance();
		newLog.startLog(logName);
		for(XTrace trace : log) {
			// Membership is decided per trace by the cohort; a trace outside it is skipped whole,
			// events included, so no empty trace is added for it.
			boolean bRemove=!(ccx.isPartOfCohort(trace));
			
			if(!bRemove) {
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
