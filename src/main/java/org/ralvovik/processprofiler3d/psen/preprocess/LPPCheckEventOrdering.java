/*
 * Reports on standard output whether each trace's events carry non-decreasing time:timestamp
 * values, and returns the log unchanged.
 */
package org.ralvovik.processprofiler3d.psen.preprocess;

import java.util.Date;

import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.contexts.uitopia.UIPluginContext;

// Checks if all traces are correctly ordered on event time.
public class LPPCheckEventOrdering extends LPPAction {

	
	public LPPCheckEventOrdering() {		
		
	}	
	
	@Override
	public XLog execute(UIPluginContext context, XLog log) {
		
		boolean bOrdered = true;
		
		
		for (XTrace trace : log) {
			
			// Each trace starts from the epoch, so a first event stamped before 1970 counts as out
			// of order.
			Date lastDate = new Date(0L);
			
            for (XEvent event : trace) {
               
            	Date eventTime = getAttributeValueTimestamp(event, "time:timestamp");
            	
            	// Events without a timestamp cannot be compared.
            	if (eventTime == null) {
            		continue;
            	}
            	
            	// The test is strictly greater, so equal timestamps pass. The break ends only this
            	// trace's scan; later traces are still checked, and each unordered one prints its
            	// own line.
            	if (lastDate.getTime() > eventTime.getTime()) {
            		System.out.println("Trace events not ordered!");
            		bOrdered = false;
            		break;
            	}
            	
            	// Only timestamped events advance lastDate, so each timed event is compared with
            	// the last timed one before it.
            	lastDate = eventTime;            	
            }
		}
		
		if (bOrdered) {
			System.out.println("All traces are ordered correctly.");
		} else {
			System.out.println("Not all traces are ordered correctly.");
		}
		
        return log;                                                                                       		
	}	
}
