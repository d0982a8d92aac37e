/*
 * Replays one aligned trace against a single Petri net place, tracking its token count and pairing
 * each event that puts a token in the place with the event that later takes it out. The
 * constructor fixes which node ids produce into and consume from the place, and how many tokens
 * the initial and final markings hold. ProcessTrace resets the counters, passes each complete
 * event to ProcessEvent, and then pairs any producers still waiting. Callers read activations,
 * tokens, bWentNeg and evtPairs after each ProcessTrace, because the next call replaces them.
 */
package org.ralvovik.processprofiler3d.placealignment;

import java.util.HashSet;
import java.util.Vector;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.deckfour.xes.extension.std.XConceptExtension;
import org.deckfour.xes.extension.std.XLifecycleExtension;
import org.deckfour.xes.factory.XFactory;
import org.deckfour.xes.factory.XFactoryNaiveImpl;
import org.deckfour.xes.model.XAttributeLiteral;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.plugins.petrinet.replayresult.StepTypes;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.psen.AlignedLog;
import org.ralvovik.processprofiler3d.psen.PetriNetIndexed;

public class PlaceAlignmentVisitor {

	/**
	 * Counts each consumption and each production made by a synchronous or invisible move, so a
	 * transition that is both consumer and producer adds 2.
	 */
	public int activations = 0;
	private int initTokens = 0;
	private int finalTokens = 0;
	/**
	 * After ProcessTrace, this is the tokens left minus the final marking's count. For example, a
	 * place that starts with 1 token, is consumed once, is never refilled and has 0 final tokens
	 * ends at 0.
	 */
	public int tokens = 0;
	public boolean bWentNeg = false;
	
	private HashSet<String> producers = new HashSet<String>();
	private HashSet<String> consumers = new HashSet<String>();
	/**
	 * Waiting producers, kept in first-in first-out order; each consumer takes the oldest one.
	 */
	private Vector<XEvent> evtProducers = new Vector<XEvent>();
	/**
	 * Each pair holds the producer first and the consumer second. Null marks a side with no
	 * matching event, and generated events represent the initial or final marking.
	 */
	public Vector<Pair<XEvent,XEvent>> evtPairs = new Vector<Pair<XEvent,XEvent>>();
	
	public PlaceAlignmentVisitor(Place myPlace, INetDataSource net, PetriNetIndexed pidx, 
			Marking initMarking, Marking finalMarking) {

		// Sources of incoming arcs produce into the place and targets of outgoing arcs consume
		// from it. Both are stored as local id strings so they can be compared with
		// AlignedLog.getLocalNodeId.
		for (Arc a : net.getInEdges(myPlace)) {
			producers.add(a.getSource().getLocalID().toString());
		}
		for (Arc a : net.getOutEdges(myPlace)) {
			consumers.add(a.getTarget().getLocalID().toString());
		}
		initTokens = initMarking.occurrences(myPlace);
		finalTokens = finalMarking.occurrences(myPlace);
	}

	public void ProcessTrace(XTrace trc) 
	{
		this.activations = 0;
		this.tokens = initTokens;
		this.bWentNeg = false;

		evtProducers = new Vector<XEvent>();  // producing events still waiting for a consumer
		evtPairs = new Vector<Pair<XEvent,XEvent>>();

		// Counts only complete events, so evtNum 0 means the first complete event of the trace.
		int evtNum = 0;
		for (XEvent evt: trc) { // evaluate marking of place in this trace		

			// only completed events are considered
			XLifecycleExtension.StandardModel lifecycleTrans = XLifecycleExtension.instance().extractStandardTransition(evt);
			if (lifecycleTrans != XLifecycleExtension.StandardModel.COMPLETE)		
				continue;   // ignore all other lifecycle transitions

			ProcessEvent(evtNum, evt);

			evtNum++;
		}

		// Include leftover producers without a consumer
		int finalCount = 0;
		while(evtProducers.size() > 0)
		{
			XEvent prodEvt = evtProducers.firstElement();
			evtProducers.remove(0);
			// When the net has no consumers, leftover producers are matched to the final marking.
			// Only the first leftover gets the MINVI step type, through finalCount == 0, and later
			// ones get MREAL.
			if (consumers.isEmpty())
				evtPairs.add(new MutablePair<XEvent,XEvent>(prodEvt,CreateFinalMarkingEvent(finalCount == 0)));
			else
				evtPairs.add(new MutablePair<XEvent,XEvent>(prodEvt,null));
			finalCount++;
		}
		
		this.tokens -= this.finalTokens ;
	}

	private void ProcessEvent(int evtNum, XEvent evt) {
		String lid = AlignedLog.getLocalNodeId(evt);
		StepTypes stype = AlignedLog.getStepType(evt);

		// Synchronous moves and invisible model moves change the marking of the place
		if  (	(stype == StepTypes.LMGOOD) ||  	// synchronous move
		(stype == StepTypes.MINVI) ) 		// model move (invisible)
		{
			// Consumption runs before production so that a transition feeding its own input place
			// pairs with an earlier producer instead of with itself.
			if (consumers.contains(lid)) {

				this.tokens -= 1; 
				this.activations += 1;
				// Once any consumption outruns the available tokens, bWentNeg stays true for the
				// rest of the trace.
				if (this.tokens < 0) 
					this.bWentNeg = true;

				if (evtProducers.isEmpty())    // the consumed token comes either from the initial marking or from an earlier production in the trace
				{
					if  (producers.isEmpty()) // no producers at all: consumer is the initial marking
						evtPairs.add(new MutablePair<XEvent,XEvent>(CreateInitMarkingEvent(evtNum == 0), evt)); 
					else // no preceding producer
						evtPairs.add(new MutablePair<XEvent,XEvent>(null, evt)); 
				}
				else {
					XEvent prodEvt = evtProducers.firstElement();
					evtProducers.remove(0);
					evtPairs.add(new MutablePair<XEvent,XEvent>(prodEvt, evt));
				}
			}

			if (producers.contains(lid)) {

				this.tokens += 1; 
				this.activations += 1;
				evtProducers.add(evt);
			}
		}
		else if (stype == StepTypes.L) { // Log Move
			// A log move changes neither tokens nor activations and is never queued, so it pairs
			// with null at once. An event that is both producer and consumer yields two pairs.
			if (producers.contains(lid)) 	// return a pair right now
				evtPairs.add(new MutablePair<XEvent,XEvent>(evt, null));
			if (consumers.contains(lid)) // return a pair right now
				evtPairs.add(new MutablePair<XEvent,XEvent>(null, evt));
		}
		else if (stype == StepTypes.MREAL) { // Real model move
			// Real model moves take part in pairing like synchronous moves but leave tokens and
			// activations unchanged.
			if (consumers.contains(lid))
			{
				if (evtProducers.isEmpty())
				{
					if  (producers.isEmpty()) // no producers at all: consumer is the initial marking
						evtPairs.add(new MutablePair<XEvent,XEvent>(CreateInitMarkingEvent(evtNum == 0), evt)); 
					else
						evtPairs.add(new MutablePair<XEvent,XEvent>(null, evt)); // no preceding producer
				}
				else {
					XEvent prodEvt = evtProducers.firstElement(); // pair with the oldest waiting producer
					evtProducers.remove(0);
					evtPairs.add(new MutablePair<XEvent,XEvent>(prodEvt, evt));
				}
			}
			if (producers.contains(lid)) {
				evtProducers.add(evt);
			}
		}
	}
	
	/**
	 * Builds a new event named $InitialMarking$ with node id -1. bAligned picks the MINVI step
	 * type, otherwise MREAL, so only a consumer at the trace's first complete event gets MINVI.
	 */
	private XEvent CreateInitMarkingEvent(boolean bAligned)
	{
		 XFactory xfactor = new XFactoryNaiveImpl ();
		 XEvent initEvt = xfactor.createEvent();
		 XConceptExtension.instance().assignName(initEvt, "$InitialMarking$");
	     XAttributeLiteral literal = null;
	     if (bAligned)
	     literal = xfactor.createAttributeLiteral(AlignedLog.ATT_NAME_STEP_TYPE, StepTypes.MINVI.toString(), null);
	     else
	     literal = xfactor.createAttributeLiteral(AlignedLog.ATT_NAME_STEP_TYPE, StepTypes.MREAL.toString(), null);
	     initEvt.getAttributes().putIfAbsent(AlignedLog.ATT_NAME_STEP_TYPE, literal);
	     XAttributeLiteral literal1 =  xfactor.createAttributeLiteral(AlignedLog.ATT_NAME_NODE_ID, "-1", null);
	     initEvt.getAttributes().putIfAbsent(AlignedLog.ATT_NAME_NODE_ID, literal1);
		 return initEvt;
	}
	
	/**
	 * Same layout as CreateInitMarkingEvent, but the event is named $FinalMarking$.
	 */
	private XEvent CreateFinalMarkingEvent(boolean bAligned)
	{
		 XFactory xfactor = new XFactoryNaiveImpl ();
		 XEvent finalEvt = xfactor.createEvent();
		 XConceptExtension.instance().assignName(finalEvt, "$FinalMarking$");
	     XAttributeLiteral literal = null;
	     if (bAligned)
	     literal = xfactor.createAttributeLiteral(AlignedLog.ATT_NAME_STEP_TYPE, StepTypes.MINVI.toString(), null);
	     else
	     literal = xfactor.createAttributeLiteral(AlignedLog.ATT_NAME_STEP_TYPE, StepTypes.MREAL.toString(), null);
	     finalEvt.getAttributes().putIfAbsent(AlignedLog.ATT_NAME_STEP_TYPE, literal);
	     XAttributeLiteral literal1 =  xfactor.createAttributeLiteral(AlignedLog.ATT_NAME_NODE_ID, "-1", null);
	     finalEvt.getAttributes().putIfAbsent(AlignedLog.ATT_NAME_NODE_ID, literal1);
		 return finalEvt;
	}
}
