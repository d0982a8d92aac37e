/*
 * Presents an aligned XES trace as a replay result, where each event is one step. A step's type
 * and transition are read from attributes through AlignedLog. Reliability comes from a literal
 * trace attribute, and the info map is always empty. Only getNodeInstance uses the
 * PetriNetIndexed, so a null index works for the other calls.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis;

import java.util.HashMap;
import java.util.Map;

import org.deckfour.xes.extension.std.XConceptExtension;
import org.deckfour.xes.extension.std.XLifecycleExtension;
import org.deckfour.xes.model.XAttributeLiteral;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.plugins.petrinet.replayresult.StepTypes;
import org.ralvovik.processprofiler3d.psen.AlignedLog;
import org.ralvovik.processprofiler3d.psen.PetriNetIndexed;
import org.ralvovik.processprofiler3d.psen.preprocess.LPPAction;

public class ReplayResultWrapper2 implements IReplayResultWrapper 
{
	private XTrace syncRepRes;
	private PetriNetIndexed net;
	
	public ReplayResultWrapper2(XTrace syncRepRes, PetriNetIndexed net)
	{
		this.syncRepRes = syncRepRes;
		this.net		= net;
	}
	
	public boolean isReliable() 
	{
		// A missing attribute means unreliable. The comparison ignores case, so TRUE also counts
		// as true.
		String val = LPPAction.getAttributeValueLiteral(syncRepRes, AlignedLog.ATT_NAME_IS_RELIABLE);				
		if(val != null)
			return (val.toLowerCase().equals("true"));
		
		return false;
	}

	public Map<String, Double> getInfo() 
	{
		// A new empty map is returned on every call.
		return new HashMap<String, Double>();
	}

	public int getStepCount() 
	{
		return syncRepRes.size();
	}

	public StepTypes getStepType(int i) 
	{		
		XEvent evt = syncRepRes.get(i);
		StepTypes st = AlignedLog.getStepType(evt);
		
		// A step whose type cannot be read is reported as LMNOGOOD instead of null.
		if(st == null)
			return StepTypes.LMNOGOOD;		
		return st;
	}

	public Object getNodeInstance(int i) 
	{
		XEvent evt = syncRepRes.get(i);		
		String val = AlignedLog.getLocalNodeId(evt);
		
		Transition t = net.getTransition(val);
		
		// For an unknown id, the trace and event details are printed and null is still returned,
		// so callers must handle null.
		if(t == null)
		{
			String trcName 			= XConceptExtension.instance().extractName(syncRepRes); 						
			String evtName 			= XConceptExtension.instance().extractName(evt); 			
			String evtLifecycle 	= XLifecycleExtension.instance().extractTransition(evt);
			
			String evtInstance 	= "-"; 
								
			// The instance is read only when the attribute is a literal; otherwise "-" is printed.
			if(evt.getAttributes().get("concept:instance") instanceof XAttributeLiteral)
				evtInstance = XConceptExtension.instance().extractInstance(evt);
			
			String evtStepType	= AlignedLog.getStepType(evt).toString();
			
			String evtInfo = "Trace - Name: " + trcName + " Event - Name: " + evtName + " Lifecycle: " + evtLifecycle + " Instance: " + evtInstance + " StepType: " + evtStepType;			
			
			System.out.println("Could not find transition for LocalNodeID: " + val + " (" + evtInfo + ")");
			
		}
			
		return t;
	}
}
