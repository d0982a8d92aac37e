/*
 * Keeps one shared token lane per place node and per source and target node pair, built on first
 * request. It also indexes every lane by the subnet it reports, so all lanes of a subnet can be
 * fetched at once. Both maps are static, so the cache is global until Clear is called.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay;

import java.util.HashMap;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnNode;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;

public class LaneCache {

	/**
	 * Holds both kinds of lane under one string key: a single node's local ID for static lanes, or
	 * the two IDs joined for edge lanes.
	 */
	private static HashMap<String, ITokenLane> laneCache = new HashMap<String, ITokenLane>();
	/**
	 * Filled only when a lane is first created, so each lane appears once in its subnet's list.
	 */
	private static HashMap<JSOSubNet, Vector<ITokenLane>> lanesByNet = new HashMap<JSOSubNet, Vector<ITokenLane>>();

	public static ITokenLane getStaticLane(JSOPnNode pnode) {
		String lid = pnode.getOrgNode().getLocalID().toString();

		if (laneCache.containsKey(lid)) {
			return laneCache.get(lid);
		} else {
			ITokenLane l = new TokenLaneStatic(pnode);
			laneCache.put(lid, l);
			if (!lanesByNet.containsKey(l.getSubnet())) {
				lanesByNet.put(l.getSubnet(), new Vector<ITokenLane>());
			}
			lanesByNet.get(l.getSubnet()).add(l);
			return l;
		}
	}

	public static ITokenLane getEdgeLane(JSOPnNode source, JSOPnNode target) {
		String lid = source.getOrgNode().getLocalID().toString()
				+ target.getOrgNode().getLocalID().toString();

		if (laneCache.containsKey(lid)) {
			return laneCache.get(lid);
		} else {
			ITokenLane l = new TokenLaneEdge(source, target);
			laneCache.put(lid, l);
			if (!lanesByNet.containsKey(l.getSubnet())) {
				lanesByNet.put(l.getSubnet(), new Vector<ITokenLane>());
			}
			lanesByNet.get(l.getSubnet()).add(l);
			return l;
		}
	}

	/**
	 * For a subnet with no lanes, a new empty vector is returned and not stored, so adding to it
	 * does not register anything.
	 */
	public static Vector<ITokenLane> getLanesForSubnet(JSOSubNet snet) {
		if (lanesByNet.containsKey(snet)) {
			return lanesByNet.get(snet);
		}
		return new Vector<ITokenLane>();
	}

	/**
	 * Empties both maps; lanes already handed out stay with their callers, but later requests
	 * build new ones.
	 */
	public static void Clear() {
		laneCache.clear();
		lanesByNet.clear();
	}
}
