/*
 * Rebuilds a log with one extra trace attribute naming each trace's cohort. execute gathers the
 * trace and event attribute names through LogAnalyser, gets a classifier from
 * CohortClassifier.Create and asks the user for the new attribute's name. If either the classifier
 * or the name is null, it returns the input log unchanged. CreateModifiedLog copies every listed
 * trace and event attribute into a fresh XLogBuilder log, adds the cohort name per trace and
 * carries over the source log's metadata.
 */
package org.ralvovik.processprofiler3d.psen.preprocess;

import java.util.Vector;

import javax.swing.JOptionPane;

import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.deckfour.xes.model.impl.XAttributeLiteralImpl;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.log.utils.XLogBuilder;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;

public class LPPAddCaseCohortAttribute extends LPPAction {

	/**
	 * Attribute names copied per trace and per event. CreateModifiedLog reads these fields, so
	 * execute must fill them before it runs.
	 */
	private Vector<String> gTraceAttrs;
	private Vector<String> gEventAttrs;
	
	private CohortClassifier cc;
	
	
	/**
	 * Key of the added attribute; execute overwrites this default with the user's input before
	 * building.
	 */
	private String cohortAttrName = "Cohort";
	
	public LPPAddCaseCohortAttribute() {		
		
	}	
	
	@Override
	public XLog execute(UIPluginContext context, XLog log) {
		
		LogAnalyser la = new LogAnalyser(log);
		
		gTraceAttrs = new Vector<String>(la.calcAvailableTraceAttrs());
		gEventAttrs = new Vector<String>(la.calcAvailableEventAttrs());
		
		cc = CohortClassifier.Create(context, log);
		
		if (cc == null) {
			return log;
		}
		
		// showInputDialog returns null only on cancel; an empty string the user enters is kept as
		// the name.
		cohortAttrName = JOptionPane.showInputDialog(null, "What should the new attribute be called?");
		
		// A cancelled name dialog ends the step the same way.
		if (cohortAttrName == null) {
			return log;
		}
		
		// The rebuilt log always gets this fixed name, whatever the source log was called.
		return CreateModifiedLog(log, "XLog new Test");
	}	
	
	public XLog CreateModifiedLog(XLog log, String logName) {
						
		XLogBuilder newLog = XLogBuilder.newInstance();
												
		
		// create a new log (builder)
        newLog.startLog(logName);

        for (XTrace trace : log) {

            // capture trace-level (meta) attributes from this trace
        	String traceName = getAttributeValueLiteral(trace, "concept:name");
            newLog.addTrace(traceName);            
            
            for (String attrName : gTraceAttrs) {
            	
            	// getAttributeValue returns null for absent or unsupported kinds, and such
            	// attributes are left out of the copy.
            	Object attrValue = getAttributeValue(trace, attrName);            	
            	if (attrValue != null) {
            		AddGenericAttribute(newLog, attrName, attrValue);
            	}
            }

            // ========================
            // This is where we assign the cohort !
            // ========================            
            
            int cNum = cc.mapTrace2Cohort(trace);
            
            // A negative number from mapTrace2Cohort means the trace fits no cohort, and it gets
            // the literal "NULL". Otherwise the number indexes getCohortNames; for example, 2
            // gives the third name.
            String cName = "NULL";
            
            if (cNum >= 0) {
            	cName = cc.getCohortNames().get(cNum);
            }
            
            // Added after the trace attributes and before the first addEvent, in the same order as
            // the copied trace attributes.
            newLog.addAttribute(cohortAttrName, cName);                                    
            
            // ========================
            // end cohort assignment
            // ========================            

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
        
        // Declares the cohort attribute as a global trace attribute with default "None", after the
        // copied globals.
        resLog.getGlobalTraceAttributes().add(new XAttributeLiteralImpl(cohortAttrName, "None"));
        
        return resLog;                                                                                       
	}	
}
