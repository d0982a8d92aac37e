/*
 * A lane for a token that stays at one node instead of moving along an edge. It caches the node's
 * position in update and returns that point lifted 5 units, whatever the progress factor. For a
 * whole time span it yields a single particle that does not move. Cubes resting here are listed in
 * tokens.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay;

import java.util.Vector;

import org.deckfour.xes.model.XTrace;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnNode;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnPlace;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.TokenCube;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class TokenLaneStatic implements ITokenLane {
	private JSOPnNode source;
	private JoglVectord3 sourcePos;
	private Vector<TokenCube> tokens = new Vector<TokenCube>();
	
	public TokenLaneStatic(JSOPnNode start) {
		source = start;
		update();
	}

	public void update() {
		// The position is cached, so after the node moves, update must be called again for
		// positions to follow.
		sourcePos = source.getPosition();
	}
	
	public JoglVectord3 getPosition(double factor) {
		int i = 1;
		// Progress is ignored; the token always sits 5 units above the cached position.
		return JoglVectord3.Add(sourcePos, new JoglVectord3(0.0, 5*i, 0.0));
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

	
	/**
	 * On places, cohorts 0 to 3 are spread to the four diagonal corners four units out, so cohorts
	 * stay apart. Any other cohort waits on the place itself.
	 */
	public Vector<TokenParticle> generateTokenInfos(XTrace trc, double startTime, double endTime, JSOPnNode startNode, JSOPnNode endNode, int cohortId) {
		TokenParticle tp = new TokenParticle();
		// Nodes that are not places always use the node position, whatever the cohort.
		if (source instanceof JSOPnPlace) {
			double offsetDist = 4.0;
			if (cohortId == 0) {
				tp.startPos = JoglVectord3.Add(sourcePos, new JoglVectord3(offsetDist, 0.0, offsetDist));
			} else if (cohortId == 1) {
				tp.startPos = JoglVectord3.Add(sourcePos, new JoglVectord3(-offsetDist, 0.0, offsetDist));
			} else if (cohortId == 2) {
				tp.startPos = JoglVectord3.Add(sourcePos, new JoglVectord3(offsetDist, 0.0, -offsetDist));
			} else if (cohortId == 3) {
				tp.startPos = JoglVectord3.Add(sourcePos, new JoglVectord3(-offsetDist, 0.0, -offsetDist));
			} else {
				tp.startPos = this.sourcePos;
			}
		} else {
			tp.startPos = this.sourcePos;
		}
		// A zero direction keeps the particle in place for its whole lifetime, which runs from
		// startTime to endTime.
		tp.dir = new JoglVectord3(0.0, 0.0, 0.0);
		tp.startTime = startTime;
		tp.setLifetime(endTime - startTime);
		tp.trace = trc; 
		tp.cohort = cohortId;
		tp.subnet = this.getSubnet();

		Vector<TokenParticle> tps =  new Vector<TokenParticle>();		
		tps.add(tp);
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
