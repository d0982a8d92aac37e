/*
 * Describes one token movement in a trace replay: consuming or producing tokens at a transition,
 * or producing a subnet's start tokens or consuming its end tokens. The simulator fills in the
 * transition, the transition event and the trace event indices. setMaxFactor then reads the XES
 * timestamps of those trace events to give the event a start time and a duration. isStarted,
 * isComplete and advance measure a playback time against that window.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay;

import java.util.Date;

import org.deckfour.xes.model.XAttributeTimestamp;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TransitionEvent;

public class ReplayaEvent {
	/**
	 * Type codes are compared with ==. They are plain static ints, not constants.
	 */
	public static int CONSUME_TOKENS = 0;
	public static int PRODUCE_TOKENS = 1;
	public static int CONSUME_ENDTOKENS = 2;
	public static int PRODUCE_STARTTOKENS = 3;
	public static int INITIAL_MARKING = 4;
	public static int FINAL_MARKING = 5;
	
	public int type = -1;
	/**
	 * Indices into the XES trace, passed to trace.get when reading timestamps.
	 */
	public int startEventId = -1;
	public int endEventId = -1;
	public int sortEventId = -1;	
	
	public TransitionEvent te = null;
	
	public JSOPnTransition t = null;
	
	/**
	 * maxFactor is the event's duration and stepFactor is how far into it playback has moved. Both
	 * are in the units set by setMaxFactor.
	 */
	public double maxFactor = 1;
	public double stepFactor = 0;
	
	public double startTime = 0;
	public double endTime = 1;
	
	public ReplayaEvent(int evtType)
	{		
		type = evtType;
	}
	
	public void setMaxFactor(XTrace trace)
	{
		// Millisecond timestamps are divided by 100000. For example, events 300000 ms apart give a
		// maxFactor of 3.
		startTime = (double)getStartTime(trace).getTime()/(100000.);
		endTime = (double)getEndTime(trace).getTime()/(100000.);
				
		maxFactor = endTime - startTime;
	}
	
	public boolean isStarted(double time)
	{
		double t = time - startTime;
		
		if (t >= 0)
		{
			return true;
		}
		
		return false;
	}
	
	public boolean isComplete(double time)
	{
		double t = time - startTime;
		
		// Times equal to startTime + maxFactor already count as complete.
		if (t >= maxFactor)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Clamps the elapsed time into [0, maxFactor]. For example, with startTime 10 and maxFactor 3,
	 * time 11.5 gives stepFactor 1.5 and time 20 gives 3. It always returns 0.
	 */
	public double advance(double time)
	{
		double t = Math.min(maxFactor, Math.max(0, time - startTime));		
		stepFactor = t;
		
		return 0;
	}
	
	public double timeScale()
	{
		return this.maxFactor;
	}
	
	/**
	 * Consuming runs from the start event to the midpoint and producing from the midpoint to the
	 * end event. For example, events at 0 and 10000 ms give consume 0–5000 and produce 5000–10000.
	 * Subnet start and end token events have equal start and end times, so their duration is zero.
	 */
	private Date getStartTime(XTrace trace)
	{
		if (type == ReplayaEvent.PRODUCE_TOKENS)
		{
			Date ds = getEventTimestamp(trace.get(startEventId));
			Date de = getEventTimestamp(trace.get(endEventId));
			
			long timespan = de.getTime() - ds.getTime();
			return new Date(ds.getTime() + (long)(timespan * .5));
		}
		else if (type == ReplayaEvent.CONSUME_ENDTOKENS)
		{
			Date de = getEventTimestamp(trace.get(endEventId));
			return new Date(de.getTime());
		}
		else if (type == ReplayaEvent.PRODUCE_STARTTOKENS)
		{
			Date ds = getEventTimestamp(trace.get(startEventId));
			return new Date(ds.getTime());
		}
		else
		{
			return getEventTimestamp(trace.get(startEventId));
		}
	}
	
	private Date getEndTime(XTrace trace)
	{
		if (type == ReplayaEvent.CONSUME_TOKENS)
		{
			Date ds = getEventTimestamp(trace.get(startEventId));
			Date de = getEventTimestamp(trace.get(endEventId));
			
			long timespan = de.getTime() - ds.getTime();
			return new Date(ds.getTime() + (long)(timespan * .5));
		}
		else if (type == ReplayaEvent.CONSUME_ENDTOKENS)
		{
			Date de = getEventTimestamp(trace.get(endEventId));
			return new Date(de.getTime());
		}
		else if (type == ReplayaEvent.PRODUCE_STARTTOKENS)
		{
			Date ds = getEventTimestamp(trace.get(startEventId));
			return new Date(ds.getTime());
		}
		else
		{
			return getEventTimestamp(trace.get(endEventId));
		}
	}
	
	private Date getEventTimestamp(XEvent evt)
	{
		return getAttributeValueTimestamp(evt, "time:timestamp");		
	}
	
	/**
	 * Returns null when the attribute is missing or has no value.
	 */
	private static Date getAttributeValueTimestamp(XEvent evt, String name)
	{	
        XAttributeTimestamp xAtt3 = ((XAttributeTimestamp)evt.getAttributes().get(name));
        if (xAtt3 != null && xAtt3.getValue() != null)
        {
        	Date eventName = xAtt3.getValue();
        	
        	return eventName;
        }

        
		return null;
	}
	
	@Override
	public String toString()
	{
		String evtType = "";
		if (type == ReplayaEvent.CONSUME_TOKENS)
		{
			evtType = "Consume";
		}
		if (type == ReplayaEvent.PRODUCE_TOKENS)
		{
			evtType = "Produce";
		}
		if (type == ReplayaEvent.PRODUCE_STARTTOKENS)
		{
			evtType = "Produce Start Tokens";
		}
		if (type == ReplayaEvent.CONSUME_ENDTOKENS)
		{
			evtType = "Consume End Tokens";
		}

		// Types without a name here show an empty type label.
		return "ReplayaEvent (" + evtType + "): " + t.getLabel();
	}
}
