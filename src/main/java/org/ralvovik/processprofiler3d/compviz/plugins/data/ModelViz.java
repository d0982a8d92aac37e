/*
 * Holds a Petri net and its layout connection, which is null when the lookup failed.
 */
package org.ralvovik.processprofiler3d.compviz.plugins.data;

import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;

public class ModelViz {
	public PetrinetGraph pnet;
	public GraphLayoutConnection layoutConn;
}
