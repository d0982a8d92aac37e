/*
 * Replays a Petri net without animation, building for each token a record of the events it took
 * part in and the node paths it travelled. Tokens are TokenInfo objects kept per place in pobjs,
 * and batches consumed by a transition wait in activeTransitions until produce releases the oldest
 * one. CanTransitionEventFire tells whether a ReplayaEvent can run in the current marking, so a
 * caller can check it before calling the matching consume, produce, consumeEndToken or
 * produceStartToken. FinishReplaySim closes the replay by stamping every token still on a place
 * with a final-marking event, and getTokens returns the collected records.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay;

import java.util.HashMap;
import java.util.Vector;

import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnNode;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnPlace;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;

public class ReplayaStateSim {

	private JSOPetriNet jpnet = null;
	/**
	 * Every token created; nothing removes from it apart from ClearTokens, so it keeps consumed
	 * tokens and their history.
	 */
	private Vector<TokenInfo> objs = new Vector<TokenInfo>();
	private HashMap<JSOPnPlace, Vector<TokenInfo>> pobjs = new HashMap<JSOPnPlace, Vector<TokenInfo>>();
	private HashMap<JSOPnTransition, Vector<Vector<TokenInfo>>> activeTransitions = new HashMap<JSOPnTransition, Vector<Vector<TokenInfo>>>();
	private ReplaySimOptimizer rsopt = null;
	
	public ReplayaStateSim(JSOPetriNet pnet, Marking initMarking, ReplaySimOptimizer rso) {
		jpnet = pnet;
		rsopt = rso;
		InitializeState(pnet, initMarking);
	}

	public Vector<TokenInfo> getTokens() {
		return objs;
	}
	
	private void InitializeState(JSOPetriNet pnet, Marking initMarking) {
		for (Place p : initMarking.toList()) {
			// Places are looked up through the optimizer here, not through jpnet.
			JSOPnPlace pl = rsopt.getPlaceFor(p); 
			if (!pobjs.containsKey(pl)) {
				pobjs.put(pl, new Vector<TokenInfo>());
			}
			
			TokenInfo ti = new TokenInfo();
			ti.place = pl;
			// Each starting token records an initial-marking event with a one-node path at its
			// place.
			ReplayaEvent re = new ReplayaEvent(ReplayaEvent.INITIAL_MARKING);
			ti.evts.add(re);
			Vector<JSOPnNode> nodes = new Vector<JSOPnNode>();
			nodes.add(pl);
			ti.nodes.add(nodes); 
			objs.add(ti);
			pobjs.get(pl).add(ti);
		}
	}
	
	public void FinishReplaySim() {
		// Runs once after the last event; tokens consumed and not reproduced are on no place and
		// get no final event.
		for (JSOPnPlace pl : pobjs.keySet()) {
			Vector<TokenInfo> tokens = pobjs.get(pl);
			if (!tokens.isEmpty()) {
				for (TokenInfo ti : tokens) {
					ReplayaEvent re = new ReplayaEvent(ReplayaEvent.FINAL_MARKING);
					ti.evts.add(re);
					Vector<JSOPnNode> nodes = new Vector<JSOPnNode>();
					nodes.add(pl);
					ti.nodes.add(nodes);
				}
			}
		}
	}
	
	public boolean CanTransitionEventFire(ReplayaEvent evt) {  
		if (evt.type == ReplayaEvent.CONSUME_TOKENS) {
			INetDataSource net = evt.t.getParentNet().getPetriNet();
			
			boolean bReady = true;
			// Ready only if every input place holds at least its arc weight in tokens; one place
			// falling short is enough to refuse.
			for (Arc a : net.getInEdges(evt.t.getOrgNode())) {
				JSOPnPlace px = jpnet.getPlaceFor(a.getSource()); //find corresponding place in jpnet
				if (getTokenNum(px) < a.getWeight()) {
					bReady = false; 
				}
			}
			return bReady;
		} else if (evt.type == ReplayaEvent.PRODUCE_TOKENS) {
			if (getActivityInstances(evt.t) > 0) {
				// A transition with a subnet may only produce once the subnet's end place is
				// empty, that is, after consumeEndToken has taken its tokens.
				if (evt.t.hasSubnet()) {
					JSOPnPlace px = rsopt.getEndPlace(rsopt.getSubnetForTransition(evt.t));
					if (getTokenNum(px) > 0) {
						// tokens still in the subnet's end place block production
						return false;
					}
				}
				return true;
			}
		} else if (evt.type == ReplayaEvent.CONSUME_ENDTOKENS) {
			JSOPnPlace px = rsopt.getEndPlace(rsopt.getSubnetForTransition(evt.t));
			if (getTokenNum(px) > 0) {
				return true;
			}
			return false;
		} else if (evt.type == ReplayaEvent.PRODUCE_STARTTOKENS) {
			if (getActivityInstances(evt.t) > 0) {
				return true;
			}	
		}
		// Reached when there is no running instance, or when the event type is not handled above.
		return false;
	}
	
	public void consume(ReplayaEvent evt, JSOPnTransition t) {
		
		Vector<TokenInfo> tokens = new Vector<TokenInfo>(); 
		// Takes one token from each preceding place and records the step from place to transition
		// in its path.
		for (JSOPnPlace px : rsopt.getPreceedingPlaces(t)) {
			TokenInfo tc = RemoveToken(px, t);
			tc.evts.add(evt);
			tokens.add(tc);
			
			Vector<JSOPnNode> nodes = new Vector<JSOPnNode>();
			nodes.add(px);
			nodes.add(t);
			tc.nodes.add(nodes);
		}
		if (!activeTransitions.containsKey(t)) {
			activeTransitions.put(t, new Vector<Vector<TokenInfo>>());
		}
		activeTransitions.get(t).add(tokens);
	}
	
	public void produce(ReplayaEvent evt, JSOPnTransition t) {
		if (getActivityInstances(t) > 0) {				
			
			// Takes the oldest batch first, so produce calls pair with consume calls in order.
			Vector<TokenInfo> removedTokens = activeTransitions.get(t).get(0);
			for (TokenInfo ti: removedTokens) {
				ti.evts.add(evt);
			}
			activeTransitions.get(t).remove(0);
	
			INetDataSource net = t.getParentNet().getPetriNet();
			for (Arc a : net.getOutEdges(t.getOrgNode())) {
				JSOPnPlace px = rsopt.getPlaceFor(a.getTarget()); //find corresponding place in jpnet
				for (int i = 0; i < a.getWeight(); i++) {
					TokenInfo ti = AddToken(px, t);
					ti.evts.add(evt);
					
					Vector<JSOPnNode> nodes = new Vector<JSOPnNode>();
					nodes.add(t);
					nodes.add(px);
					ti.nodes.add(nodes);
				}
				// Consumed tokens also get a transition-to-place segment for each output place, so
				// their path continues to every place the transition feeds.
				for (TokenInfo ti : removedTokens) {
					Vector<JSOPnNode> nodes = new Vector<JSOPnNode>();
					nodes.add(t);
					nodes.add(px);
					ti.nodes.add(nodes);	
				}
			}
		}
	}
	
	public void consumeEndToken(ReplayaEvent evt, JSOPnTransition t) {
		JSOPnPlace px = rsopt.getEndPlace(rsopt.getSubnetForTransition(t));
		TokenInfo tc = RemoveToken(px, t);
		tc.evts.add(evt);
		Vector<JSOPnNode> nodes = new Vector<JSOPnNode>();
		nodes.add(px);
		// A path made of the end place twice marks the token leaving from where it was, with no
		// edge travelled.
		nodes.add(px);
		tc.nodes.add(nodes);
	}
	
	public void produceStartToken(ReplayaEvent evt, JSOPnTransition t) {
		if (getActivityInstances(t) > 0) {
			JSOPnPlace px = rsopt.getStartPlace(rsopt.getSubnetForTransition(t));
			TokenInfo tc = AddToken(px, t);
			tc.evts.add(evt);
			Vector<JSOPnNode> nodes = new Vector<JSOPnNode>();
			nodes.add(px);
			// The same one-place path marks a token entering the subnet at its start place.
			nodes.add(px);
			tc.nodes.add(nodes);
		}
	}
	
	public int getActivityInstances(JSOPnTransition t) {
		if (activeTransitions.containsKey(t)) {
			return activeTransitions.get(t).size();
		}
		return 0;
	}
	
	
	public void ClearTokens() {
		objs.clear();
	}


	public int getTokenNum(JSOPnPlace source) {
		if (!pobjs.containsKey(source)) {
			pobjs.put(source, new Vector<TokenInfo>());
		}	
		return pobjs.get(source).size();
	}

	/**
	 * Creates a token with no events; callers add the event that produced it.
	 */
	public TokenInfo AddToken(JSOPnPlace target, JSOPnTransition source) {
		if (!pobjs.containsKey(target)) {
			pobjs.put(target, new Vector<TokenInfo>());
		}
		
		TokenInfo c = new TokenInfo();
		c.place = target;

		objs.add(c);
		pobjs.get(target).add(c);
		return c;
	}
		
	public TokenInfo RemoveToken(JSOPnPlace source, JSOPnTransition target) {
		if (!pobjs.containsKey(source)) {
			pobjs.put(source, new Vector<TokenInfo>());
		}		
		if (!pobjs.get(source).isEmpty()) {
			// Takes the most recently added token, so tokens on a place are handled last in, first
			// out; returns null if the place is empty.
			TokenInfo ti = pobjs.get(source).lastElement();
			if (ti != null) {
				pobjs.get(source).remove(ti);
				
				ti.place = source;
				
				return ti;
			}	
		}
		return null;
	}
	
	public void Tick(double deltaTime) {
		// simulated tokens are not animated
	}


}
