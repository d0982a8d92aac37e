/*
 * Records a flattening step: a hierarchical net, the flat net made from it and a one-to-one
 * mapping between them. Each is stored under a role key and read back through getters that look up
 * the role and cast the result.
 */
package org.ralvovik.processprofiler3d.psen.connections;

import org.ralvovik.framework.connections.impl.AbstractConnection;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.processprofiler3d.psen.PetriNet1to1Mapping;

public class PetrinetFlattenConnection extends AbstractConnection {

	public static final String HIERARCHICAL_NET = "psenh";
	public static final String FLATTENED_NET = "psenf";
	public static final String MAPPING = "psenm";

	public PetrinetFlattenConnection(Petrinet hierarchicalNet, Petrinet flatNet, PetriNet1to1Mapping map) {
		// Both nets are turned into text for the label, so neither may be null.
		super("Petrinet Flatten connection for " + hierarchicalNet.toString() + " to " + flatNet.toString());
		this.put(HIERARCHICAL_NET, hierarchicalNet);
		this.put(FLATTENED_NET, flatNet);
		this.put(MAPPING, map);
	}
	
	public Petrinet getHierarchicalNet()
	{
		// The cast assumes the role still holds the Petrinet put there by the constructor; any
		// other object under this key would throw ClassCastException.
		return (Petrinet)this.getObjectWithRole(HIERARCHICAL_NET);
	}

	public Petrinet getFlattenedNet()
	{
		return (Petrinet)this.getObjectWithRole(FLATTENED_NET);
	}
	
	public PetriNet1to1Mapping getNetMapping()
	{
		return (PetriNet1to1Mapping)this.getObjectWithRole(MAPPING);
	}
	
}
