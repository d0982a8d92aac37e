/*
 * Animates a replay of one cohort's tokens on the 3D Petri net as TokenCube objects. The
 * constructor stacks one cube above each place in the initial marking. After that, consume takes
 * input tokens off their places into an in-flight batch for the transition, and produce retires
 * the oldest batch and creates cubes on the output places, in that order. produceStartToken moves
 * a token into a transition's subnet start place, and consumeEndToken takes one out of its end
 * place. Each cube sits both in objs, which Tick advances, and in the per-place list in pobjs, and
 * it is registered on one lane from LaneCache.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay;

import java.util.HashMap;
import java.util.Vector;

import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnPlace;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOReplaya;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.TokenCube;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * 
 * This class is used to visualize a Petri Net and a consistent marking for it.
 * 
 */

public class ReplayaState {

	private JSOReplaya rpla = null;

	private JSOPetriNet jpnet = null;
	/**
	 * Every live cube; Tick advances only these.
	 */
	private Vector<TokenCube> objs = new Vector<TokenCube>();
	/**
	 * Tokens currently resting on each place; the last element is the one RemoveToken takes next.
	 */
	private HashMap<JSOPnPlace, Vector<TokenCube>> pobjs = new HashMap<JSOPnPlace, Vector<TokenCube>>();
	/**
	 * Per transition, a first-in first-out queue of token batches taken by consume and not yet
	 * released by produce; its length is the number of running instances.
	 */
	private HashMap<JSOPnTransition, Vector<Vector<TokenCube>>> activeTransitions = new HashMap<JSOPnTransition, Vector<Vector<TokenCube>>>();
	private int tokenCohort = -1;

	public ReplayaState(JSOReplaya r, JSOPetriNet pnet,
			Marking initMarking, int cohortId) {
		rpla = r; 
		jpnet = pnet;
		tokenCohort = cohortId;
		InitializeState(pnet, initMarking);
	}

	private void InitializeState(JSOPetriNet pnet, Marking initMarking) {
		// Each list entry gives one cube, so a place listed twice gets two stacked cubes.
		for (Place p : initMarking.toList()) {
			JSOPnPlace pl = pnet.getPlaceFor(p); 
			if (!pobjs.containsKey(pl)) {
				pobjs.put(pl, new Vector<TokenCube>());
			}			
			int i = pobjs.get(pl).size();
			TokenCube c = new TokenCube();
			c.setTokenCohort(tokenCohort);
			c.place = pl;
			JoglVectord3 sourcePos = JoglVectord3.Add(pl.getPosition(), pl.getParentNet().getOffset());
			// Stacks cubes 5 units apart above the place, counting those already there: the third
			// cube on a place (i = 2) sits 15 above it.
			c.setPosition(JoglVectord3.Add(sourcePos, new JoglVectord3(0.0, 5*(i+1), 0.0)));
			
			ITokenLane tl = LaneCache.getStaticLane(pl);
			c.setTokenLane(tl);
			tl.AddToken(c);
			
			objs.add(c);
			pobjs.get(pl).add(c);
		}
	}
	
	public void consume(double startTime, double timeSpan, JSOPnTransition t) {
		INetDataSource net = t.getParentNet().getPetriNet();

		Vector<TokenCube> tokens = new Vector<TokenCube>(); 
		for (Arc a : net.getInEdges(t.getOrgNode())) {
			JSOPnPlace px = jpnet.getPlaceFor(a.getSource()); //find corresponding place in jpnet
			// Takes as many tokens as the arc weight and stamps each with the time window, so the
			// cube moves from startTime to startTime + timeSpan; for example 2.0 and 0.5 give an
			// endTime of 2.5.
			for (int i = 0; i < a.getWeight(); i++) {
				TokenCube tc = RemoveToken(px, t);
				tc.timeScale = timeSpan;
				tc.startTime = startTime;
				tc.endTime = tc.startTime + tc.timeScale;
				tokens.add(tc);
			}
		}
		if (!activeTransitions.containsKey(t)) {
			activeTransitions.put(t, new Vector<Vector<TokenCube>>());
		}
		activeTransitions.get(t).add(tokens);
	}
	
	public void produceStartToken(JSOPnTransition t) {
		// Only runs while the transition has a consumed batch waiting, so a start token follows a
		// consume.
		if (getActivityInstances(t) > 0) {
			INetDataSource net = t.getParentNet().getPetriNet();
			Place sp = net.getSubnetForTransition(t.orgTransition).getStartPlace();
			JSOPnPlace px = jpnet.getPlaceFor(sp); //find corresponding place in jpnet
			AddToken(px, t);
		}
	}
	
	public void produce(double startTime, double timeSpan, JSOPnTransition t) {
		if (getActivityInstances(t) > 0) {				
			// Retires the oldest batch first, which pairs produce calls with consume calls in
			// order; its cubes leave their lanes and the animated list.
			for (TokenCube jso : activeTransitions.get(t).get(0)) {
				if (jso.getTokenLane() != null) {
					jso.getTokenLane().RemoveToken(jso);
				}
				objs.remove(jso);
			}
			activeTransitions.get(t).remove(0);
	
			INetDataSource net = t.getParentNet().getPetriNet();
			for (Arc a : net.getOutEdges(t.getOrgNode())) {
				JSOPnPlace px = jpnet.getPlaceFor(a.getTarget()); //find corresponding place in jpnet
				for (int i = 0; i < a.getWeight(); i++) {
					TokenCube tc = AddToken(px, t);
					tc.timeScale = timeSpan;
					tc.startTime = startTime;
					tc.endTime = tc.startTime + tc.timeScale;
				}
			}
		}
	}
	
	public void consumeEndToken(JSOPnTransition t) {
		INetDataSource net = t.getParentNet().getPetriNet();
		Place sp = net.getSubnetForTransition(t.orgTransition).getEndPlace();
		JSOPnPlace px = jpnet.getPlaceFor(sp); //find corresponding place in jpnet
		// The removed cube is then dropped from its lane and from objs, so it leaves the scene
		// rather than moving on.
		TokenCube tc = RemoveToken(px, t);
		if (tc.getTokenLane() != null) {
			tc.getTokenLane().RemoveToken(tc);
		}
		objs.remove(tc);
	}
	

	public int getActivityInstances(JSOPnTransition t) {
		if (activeTransitions.containsKey(t)) {
			return activeTransitions.get(t).size();
		}
		return 0;
	}
	
	
	/**
	 * Empties only the animated list; per-place counts and in-flight batches are kept.
	 */
	public void ClearTokens() {
		objs.clear();
	}


	/**
	 * Also creates an empty entry for a place not seen before, so the result is 0 rather than an
	 * error.
	 */
	public int getTokenNum(JSOPnPlace source) {
		if (!pobjs.containsKey(source)) {
			pobjs.put(source, new Vector<TokenCube>());
		}	
		return pobjs.get(source).size();
	}

	public TokenCube AddToken(JSOPnPlace target, JSOPnTransition source) {
		if (!pobjs.containsKey(target)) {
			pobjs.put(target, new Vector<TokenCube>());
		}
		int i = pobjs.get(target).size();
		TokenCube c = new TokenCube();
		c.setTokenCohort(tokenCohort);
		c.place = target;
		// Places the new cube above the producing transition, 5 units for each token already on
		// the target: with two tokens there it starts 15 above the transition.
		c.setPosition(JoglVectord3.Add(source.getPosition(), new JoglVectord3(0.0, 5*(i+1), 0.0)));
		
		// Within one subnet the cube follows the edge from the transition to the place; across
		// subnets it waits on the target's static lane.
		if (source.getParentNet() == target.getParentNet()) {	
			ITokenLane l = LaneCache.getEdgeLane(source, target);
			c.setTokenLane(l);
			l.AddToken(c);
		} else {
			ITokenLane l = LaneCache.getStaticLane(target);
			c.setTokenLane(l);
			l.AddToken(c);
		}
		
		objs.add(c);
		pobjs.get(target).add(c);
		return c;
	}
		
	public TokenCube RemoveToken(JSOPnPlace source, JSOPnTransition target) {
		if (!pobjs.containsKey(source)) {
			pobjs.put(source, new Vector<TokenCube>());
		}		
		if (!pobjs.get(source).isEmpty()) {
			// This is the size before removal, so with three tokens the top one is set 15 above
			// the place.
			int i = pobjs.get(source).size();
			TokenCube c = pobjs.get(source).lastElement();
			if (c != null) {
				pobjs.get(source).remove(c);
				
				c.place = source;
				// Resets the cube's progress along its new lane.
				c.factor = 0.0;
				c.setPosition(JoglVectord3.Add(source.getPosition(), new JoglVectord3(0.0, 5*(i+0), 0.0)));
				
				if (c.getTokenLane() != null) {
					c.getTokenLane().RemoveToken(c);
				}
				// The cube leaves its old lane and joins the place-to-transition edge lane, or the
				// place's static lane when the transition is in another subnet.
				if (source.getParentNet() == target.getParentNet()) {
					ITokenLane l = LaneCache.getEdgeLane(source, target);
					c.setTokenLane(l);
					l.AddToken(c);
				} else {
					ITokenLane l = LaneCache.getStaticLane(source);
					c.setTokenLane(l);
					l.AddToken(c);				
				}
				return c;
			}	
		}
		// Reached when the place holds no token.
		return null;
	}
	
	public void Tick(double time) {
		for (TokenCube jso : objs) {
			jso.Tick(time);
		}
	}


}
