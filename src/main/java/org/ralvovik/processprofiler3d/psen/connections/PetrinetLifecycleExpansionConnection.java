/*
 * Records a lifecycle expansion: a source net, the expanded net and a one-to-many mapping between
 * them. They are stored under role keys and read back with getters that cast the stored objects.
 */
package org.ralvovik.processprofiler3d.psen.connections;

import org.ralvovik.framework.connections.impl.AbstractConnection;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.processprofiler3d.psen.PetriNet1toManyMapping;

public class PetrinetLifecycleExpansionConnection extends AbstractConnection {
	/**
	 * These role strings are equal to the ones PetrinetFlattenConnection uses.
	 */
	public static final String SOURCE_NET = "psenh";
	public static final String EXPANDED_NET = "psenf";
	public static final String MAPPING = "psenm";

	public PetrinetLifecycleExpansionConnection(Petrinet hierarchicalNet, Petrinet flatNet, PetriNet1toManyMapping map) {
		super("Petrinet Flatten connection for " + hierarchicalNet.toString() + " to " + flatNet.toString());
		
		// The hierarchicalNet parameter fills the source role and flatNet fills the expanded role.
		this.put(SOURCE_NET, hierarchicalNet);
		this.put(EXPANDED_NET, flatNet);
		this.put(MAPPING, map);
	}

	public Petrinet getExpandedNet()
	{
		return (Petrinet)this.getObjectWithRole(EXPANDED_NET);
	}

	public Petrinet getSourceNet()
	{
		return (Petrinet)this.getObjectWithRole(SOURCE_NET);
	}

	public PetriNet1toManyMapping getNetMapping()
	{
		return (PetriNet1toManyMapping)this.getObjectWithRole(MAPPING);
	}
}
