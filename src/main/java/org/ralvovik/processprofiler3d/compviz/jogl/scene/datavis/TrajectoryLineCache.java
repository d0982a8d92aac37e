/*
 * Records one trajectory line segment: its vertex cache, start and end ids, nodes and time
 * offsets.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import java.util.Objects;

import org.ralvovik.processprofiler3d.compviz.TrajectoryVertexCache;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;

public class TrajectoryLineCache
{
	public TrajectoryVertexCache tvc;
	public int startId;
	public int endId;	
	public double startTimeOff;
	public double endTimeOff;
	
	public JSOPnTransition startNode;
	public JSOPnTransition endNode;
	
	
	/**
	 * Equal node and offset always yield equal hashes, so segments meeting at one node and time
	 * match; unequal pairs can still collide.
	 */
	public int getStartVertHash()
	{
		return Objects.hash(startNode, startTimeOff);
	}

	public int getEndVertHash()
	{
		return Objects.hash(endNode, endTimeOff);
	}
}
