/*
 * Describes the path a token takes along one drawn edge between two nodes of the same subnet.
 * update turns the edge's bend points into a polyline from source to target, storing each
 * segment's direction and its share of the total length. getPosition maps a progress factor to a
 * point on that line, and generateTokenInfos splits a time span into one particle per segment.
 * Cubes moving on the lane are listed in tokens.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay;

import java.util.List;
import java.util.Vector;

import org.deckfour.xes.model.XTrace;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdge;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnNode;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.TokenCube;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class TokenLaneEdge implements ITokenLane {
	private JSOPnNode source;
	private JSOPnNode target;
	private JSOPnEdge edge;
	private Vector<JoglVectord3> posArray = new Vector<JoglVectord3>(); 
	private Vector<JoglVectord3> dirArray = new Vector<JoglVectord3>();
	private Vector<Double> lenArray = new Vector<Double>();
	private Vector<TokenCube> tokens = new Vector<TokenCube>();
	
	public TokenLaneEdge(JSOPnNode start, JSOPnNode end) {
		source = start;
		target = end;
		if (start.getParentNet() == end.getParentNet()) {
			for (JSOPnEdge e : start.getParentNet().getEdges()) {
				// Takes the edge drawn from start to end; nodes in different subnets find no edge.
				if ((e.startObj == start) && (e.endObj == end)) {
					edge = e;
				}
			}
		}
		if (edge == null) {
			System.out.println("No edge found for TokenLaneEdge!");
		}
		update();
	}
	
	public void update() {
		List<JoglVectord3> lst = edge.getPoints(); 
		
		// The polyline runs from the source position, through the edge's bend points, to the
		// target position.
		posArray.add(source.getPosition());
		
		for (int i = 0; i < lst.size(); i++) {
			JoglVectord3 sourcePos = lst.get(i);
			posArray.add(sourcePos);
		}
		
		posArray.add(target.getPosition());
		
		for (int i = 0; i < posArray.size()-1; i++) {
			JoglVectord3 dir = JoglVectord3.Subtract(posArray.get(i+1), posArray.get(i));
			dirArray.add(dir); 
		}
		
		Vector<Double> lenArray2 = new Vector<Double>();
		double totalLen = 0.0;
		for (int i = 0; i < dirArray.size(); i++) {
			JoglVectord3 dir = dirArray.get(i);
			double len = JoglVectord3.Distance(new JoglVectord3(0.0, 0.0, 0.0), dir);
			lenArray2.add(len);
			totalLen += len;
		}
		
		for (int i = 0; i < lenArray2.size(); i++) {
			// Normalizes lengths to fractions that sum to 1: segments of length 3 and 1 give 0.75
			// and 0.25.
			lenArray.add(lenArray2.get(i)/totalLen);
		}
	}
	
	public JoglVectord3 getPosition(double factor) {
		int i = 1;
		JoglVectord3 tmpPos = null;
		// The factor is progress along the whole line; at 1 or beyond, the token sits 5 units
		// above the target.
		if (factor >= 1.0) {
			tmpPos = JoglVectord3.Add(posArray.lastElement(), new JoglVectord3(0.0, 5*i, 0.0));
			return tmpPos;
		} else {
			double tl = 0.0;
			for (int ix = 0; ix < lenArray.size(); ix++) {
				double len = lenArray.get(ix);
				if ((tl <= factor) && ((tl + len) > factor)) {
					JoglVectord3 sourcePosX = JoglVectord3.Add(posArray.get(ix), new JoglVectord3(0.0, 5*i, 0.0));
					// With fractions 0.75 and 0.25 and a factor of 0.8, the second segment matches
					// (0.75 ≤ 0.8 < 1.0), and the point lies 0.05 / 0.25 = 0.2 of the way along
					// it, lifted 5 units.
					tmpPos = JoglVectord3.Add(sourcePosX, JoglVectord3.Multiply(dirArray.get(ix), (factor - tl)/len));
					break;
				} else {
					tl = tl + len;
				}
			}
			if (tmpPos == null) {
				// A factor below 0 matches no segment and falls back to the unlifted target.
				tmpPos = posArray.lastElement();
			}
			return tmpPos;			
		}
	}
	
	public JoglVectord3 getOffset() {
		return source.getParentNet().getOffset();
	}
	
	public double getScale() {
		return source.getParentNet().getScale();
	}

	public JSOSubNet getSubnet() {
		return source.getParentNet();
	}

	
	public Vector<TokenParticle> generateTokenInfos(XTrace trc, double startTime, double endTime, JSOPnNode startNode, JSOPnNode endNode, int cohortId) {
		Vector<TokenParticle> tps =  new Vector<TokenParticle>();
		double startTimeAcc = startTime;
		double totalTime = (endTime - startTime);
		
		for (int i = 0; i < dirArray.size(); i++) {
			TokenParticle tp = new TokenParticle();
			tp.startPos = posArray.get(i);
			tp.dir = dirArray.get(i);
			tp.startTime = startTimeAcc;
			// Each particle's time is its segment's share of the span: from 10 to 30 with
			// fractions 0.75 and 0.25, the first starts at 10 and lasts 15, and the second starts
			// at 25 and lasts 5.
			tp.setLifetime(lenArray.get(i) * totalTime);
			tp.trace = trc; 
			tp.cohort = cohortId;
			tp.subnet = getSubnet();
			
			tps.add(tp);

			//update position and time...
			startTimeAcc += tp.getLifetime();		
		}
		
		return tps;
	}
	
	public void AddToken(TokenCube tc) {
		tokens.add(tc);
	}
	
	public void RemoveToken(TokenCube tc) {
		tokens.remove(tc);
	}
	
	public Vector<TokenCube> getTokens() {
		return tokens;
	}

}
