/*
 * Declares the operations of a token lane: a path that token cubes travel along in the 3D scene,
 * tied to a subnet, giving positions over time, an offset and a scale, turning a trace segment
 * between two nodes into token particles, and keeping the cubes currently on it.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay;

import java.util.Vector;

import org.deckfour.xes.model.XTrace;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnNode;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.TokenCube;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

public interface ITokenLane {

	void update();

	JoglVectord3 getPosition(double time);

	JoglVectord3 getOffset();

	double getScale();

	JSOSubNet getSubnet();

	Vector<TokenParticle> generateTokenInfos(XTrace trace, double startTime,
			double endTime, JSOPnNode source, JSOPnNode target, int stepNum);

	void AddToken(TokenCube token);

	void RemoveToken(TokenCube token);

	Vector<TokenCube> getTokens();
}
