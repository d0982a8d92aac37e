/*
 * Rebuilds a log with four timing attributes on each trace. arrivalTime and completeTime are the
 * earliest and latest event timestamps, caseDuration is the TimeSpan between them in milliseconds,
 * and caseQuartile is a label from QuartilesClassifier. CreateModifiedLog passes over the log
 * twice: first it collects every trace's duration so the classifier sees all of them, then it
 * copies all attributes named by LogAnalyser into an XLogBuilder log and adds the new fields.
 * execute must fill the attribute-name vectors before CreateModifiedLog runs.
 */
package org.ralvovik.processprofiler3d.psen.preprocess;

import java.util.Date;
import java.util.Vector;

import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.deckfour.xes.model.impl.XAttributeDiscreteImpl;
import org.deckfour.xes.model.impl.XAttributeLiteralImpl;
import org.deckfour.xes.model.impl.XAttributeTimestampImpl;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.log.utils.XLogBuilder;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;

public class LPPAddCaseTimingAttributes extends LPPAction {

	/**
	 * Attribute names copied per trace and per event, filled by execute.
	 */
	private Vector<String> gTraceAttrs;
	private Vector<String> gEventAttrs;
	
	
	
	public LPPAddCaseTimingAttributes() {		
		
	}	
	
	@Override
	public XLog execute(UIPluginContext context, XLog log) {
		
		LogAnalyser la = new LogAnalyser(log);
		
		gTraceAttrs = new Vector<String>(la.calcAvailableTraceAttrs());
		gEventAttrs = new Vector<String>(la.calcAvailableEventAttrs());										
		
		return CreateModifiedLog(log, "XLog new Test");
	}	
	
	public XLog CreateModifiedLog(XLog log, String logName) {
						
		XLogBuilder newLog = XLogBuilder.newInstance();
												
		
		// create a new log (builder)
        newLog.startLog(logName);
        
        
        // One entry per trace, in log order; the classifier needs all of them before any trace is
        // labelled.
        Vector<Double> durations = new Vector<Double>();
        
        for (XTrace trace : log) {
            // Both bounds come from scanning all events, so out-of-order traces still give correct
            // times.
            Date arrivalTime = getEarliestTimestampValue(trace, "time:timestamp");            
            Date completeTime = getLatestTimestampValue(trace, "time:timestamp");
            
            TimeSpan duration = new TimeSpan(arrivalTime, completeTime);
            
            durations.add(Double.valueOf(duration.getMilliseconds()));
        }        

        // Built from every duration at once, so each trace's label depends on the whole log, not
        // on that trace alone.
        QuartilesClassifier qc = new QuartilesClassifier(durations);

        for (XTrace trace : log) {

            // capture trace-level (meta) attributes from this trace
        	String traceName = getAttributeValueLiteral(trace, "concept:name");
            newLog.addTrace(traceName);            
            
            for (String attrName : gTraceAttrs) {
            	
            	Object attrValue = getAttributeValue(trace, attrName);            	
            	if (attrValue != null) {
            		AddGenericAttribute(newLog, attrName, attrValue);
            	}
            }                        
            
            // Generate 4 new trace attributes: arrivalTime, completeTime, caseDuration and caseQuartile            
            Date arrivalTime = getEarliestTimestampValue(trace, "time:timestamp");            
            // Recomputes the same span as the first pass, so the value classified here equals the
            // one collected there.
            Date completeTime = getLatestTimestampValue(trace, "time:timestamp");
            
            TimeSpan duration = new TimeSpan(arrivalTime, completeTime);
            int quartile = qc.ClassifyValue(duration.getMilliseconds());
            
            newLog.addAttribute("arrivalTime", arrivalTime);
            newLog.addAttribute("completeTime", completeTime);
            newLog.addAttribute("caseDuration", duration.getMilliseconds());
            // ClassifyValue's integer goes through quartileToText; any value outside 0 to 5
            // becomes an empty label.
            newLog.addAttribute("caseQuartile", quartileToText(quartile));
            
            for (XEvent event : trace) {
               
            	String eventName = getAttributeValueLiteral(event, "concept:name");
            	newLog.addEvent(eventName);

                // add all event attributes, one by one
                
                for (String attrName : gEventAttrs) {
                	
                	Object attrValue = getAttributeValue(event, attrName);            	
                	if (attrValue != null) {
                		AddGenericAttribute(newLog, attrName, attrValue);
                	}
                }
            }
        }

        // get the fully built log
        XLog resLog = newLog.build();
        
        // Copy classifiers, global attributes and extensions from the source log.
        CopyClassifiers(log, resLog);
        CopyGlobalTraceAttributes(log, resLog);
        CopyGlobalEventAttributes(log, resLog);
        CopyExtensions(log, resLog);
               
        // Declares the four new trace attributes globally with placeholder defaults: timestamp 0
        // (the epoch), discrete 0 and an empty literal.
        resLog.getGlobalTraceAttributes().add(new XAttributeTimestampImpl("arrivalTime", 0L));
        resLog.getGlobalTraceAttributes().add(new XAttributeTimestampImpl("completeTime", 0L));
        resLog.getGlobalTraceAttributes().add(new XAttributeDiscreteImpl("caseDuration", 0L));
        resLog.getGlobalTraceAttributes().add(new XAttributeLiteralImpl("caseQuartile", ""));
        
        return resLog;                                                                                       
	}	
	
	/**
	 * Maps classifier output to labels: 0 and 5 are the low and high outliers, 1 to 4 are the
	 * quartiles, and anything else gives an empty string.
	 */
	private String quartileToText(int q) {
		if (q == 0) {
			return "Outlier (Low)";
		} else if (q == 1) {
			return "1st Quartile";
		} else if (q == 2) {
			return "2nd Quartile";
		} else if (q == 3) {
			return "3rd Quartile";
		} else if (q == 4) {
			return "4th Quartile";
		} else if (q == 5) {
			return "Outlier (High)";
		} else {
			return "";
		}						
	}
}
