/*
 * Flattens a Petri net whose transitions may carry subnets into one plain net, copying nodes and
 * arcs into a new PetrinetImpl and recording each original-to-copy pair in a PetriNet1to1Mapping.
 * All nodes are copied first, recursing into subnets, so every arc endpoint already has a copy
 * when edges are copied. A transition that owns a subnet is replaced by the subnet's contents, and
 * a nested subnet's start and end places are merged into the parent transition's input and output
 * places. The same mapping then carries an initial marking and a saved graph layout over to the
 * flat net, and can rebuild a transition-to-event-class mapping in xxmap for the copies.
 */
package org.ralvovik.processprofiler3d.psen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.HashMap;

import org.deckfour.xes.classification.XEventClass;
import org.deckfour.xes.classification.XEventClasses;
import org.deckfour.xes.classification.XEventClassifier;
import org.deckfour.xes.classification.XEventNameClassifier;
import org.deckfour.xes.info.XLogInfo;
import org.deckfour.xes.info.XLogInfoFactory;
import org.deckfour.xes.model.XLog;
import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetEdge;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.ResetInhibitorNet;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.InhibitorArc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.ResetArc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.models.graphbased.directed.petrinet.impl.PetrinetImpl;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.plugins.connectionfactories.logpetrinet.TransEvClassMapping;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.compviz.SubNetDataSource;

public class PetrinetGraphProjector {
	/**
	 * Transition-to-event-class mapping for the flattened net, filled by the log-aware
	 * projectPetrinet; entries are only added, so the same projector keeps them across calls.
	 */
	public TransEvClassMapping xxmap = null;

	public PetrinetGraphProjector() {
	   
		XEventClassifier transitionClassifier = new XEventNameClassifier();         
	    // Keyed on the event name classifier, which CreateNewNetLogMapping also uses to group the
	    // log's events into classes.
	    xxmap = new TransEvClassMapping(transitionClassifier,new XEventClass("", 1) );
	}	
		
	public Petrinet projectPetrinet(PetrinetGraph net,PetriNet1to1Mapping map)
	{
		PetrinetImpl impl = new PetrinetImpl("Flattened " + net.getLabel());
                assert map != null;
		PetriNetDataSource src = new PetriNetDataSource(net);
		// Every node must be copied before any edge, because CopyEdges looks up both arc endpoints
		// in map.
		CopyNodes(impl,src,null,null,map);
		CopyEdges(impl,src,null,null,map);
		return impl;
	}
	public Petrinet projectPetrinet(PetrinetGraph net,PetriNet1to1Mapping map, XLog log, TransEvClassMapping xmap)
	{
		PetrinetImpl impl = new PetrinetImpl("Flattened " + net.getLabel());
                assert map != null;
		PetriNetDataSource src = new PetriNetDataSource(net);
		CopyNodes(impl,src,null,null,map);
		CopyEdges(impl,src,null,null,map);      
                // Runs after copying so the flat transitions, which keep their originals' local
                // IDs, can be found by ID.
                CreateNewNetLogMapping( impl, map, log, xmap);
		return impl;
	}
        private void CreateNewNetLogMapping(PetrinetGraph net, PetriNet1to1Mapping map, XLog log, TransEvClassMapping xmap)
        {
            PetriNetIndexed pidx = new PetriNetIndexed(net);
	    XLogInfo summary = XLogInfoFactory.createLogInfo(log, xxmap.getEventClassifier());
	    XEventClasses eventClasses = summary.getEventClasses();
            // Keyed by each class's string form so classes from xmap and from this log match by
            // name; if two classes share a string, the later one wins.
            HashMap<String, XEventClass> strlst = new HashMap<String, XEventClass>();
            for(XEventClass xc : eventClasses.getClasses())
            {
                strlst.put(xc.toString(), xc);
            }
            // For each original transition whose event class name also occurs in the log, finds
            // the copy with the same local ID and maps it to the log's own event class object;
            // transitions whose class is absent from the log get no entry.
            for(Transition t : xmap.keySet())
            {
                String evtClassStr = xmap.get(t).toString();
                if(strlst.containsKey(evtClassStr))
                {
                    Transition tx = pidx.getTransition(t.getLocalID().toString());
                    XEventClass xevc = strlst.get(evtClassStr);
                    xxmap.put(tx, xevc);
                }
            }
            
        }

	/**
	 * Copies places and plain transitions of net and, recursively, of each subnet into newNet,
	 * pairing each with its copy in map. Inside a subnet the start and end places are skipped
	 * because CopyEdges merges them into the parent's places; at the top level, where parent is
	 * null, every place is copied. Transitions that own a subnet are not copied; their subnet
	 * stands in for them.
	 */
	public static void CopyNodes(PetrinetGraph newNet,INetDataSource net,INetDataSource parentNet,Transition parent,PetriNet1to1Mapping map)
	{
		for(SubNetDataSource esn : net.getSubnets())
		{
			Transition tx = net.getTransitionForSubnet(esn);
			CopyNodes(newNet,esn,net,tx,map);
		}
		Place startP = net.getStartPlace();
		Place endP = net.getEndPlace();
		for(Place p : net.getPlaces())
		{
			if(parent == null )
			{
				CopyPlace(newNet, map, p);
                                continue;				
			}
			if(p==startP || p==endP)continue;
			
			CopyPlace(newNet, map, p);
                        
		}
		// Light grey fill that CopyTransition gives to invisible transitions.
		Color inviTransColor = new Color(230,230,230);
		for(Transition t: net.getTransitions())
		{
		    if(!net.hasSubnet(t))
		    {
			CopyTransition(newNet, map, inviTransColor, t);

		    }
		}
	}

    private static void CopyEdges(PetrinetGraph newNet,INetDataSource net,INetDataSource parentNet,Transition parent,
	    PetriNet1to1Mapping map)
    {
	    // Starts edge copying with an empty boundary table.
	    CopyEdges(newNet, net, parentNet, parent, map, new HashMap<Place, PetrinetNode>());
    }

    // boundary holds, for each subnet start/end place, the copied place it is merged into.
    private static void CopyEdges(PetrinetGraph newNet,INetDataSource net,INetDataSource parentNet,Transition parent,
	    PetriNet1to1Mapping map, HashMap<Place, PetrinetNode> boundary)
    {
	    // Boundary entries must be in place before recursing, since the subnet's edges and any
	    // deeper subnet read them. viewOf is used rather than map alone because the parent's place
	    // may itself be an uncopied start or end place of an outer subnet. Only the first input
	    // and first output arc of the subnet transition are consulted.
	    for(SubNetDataSource esn : net.getSubnets())
	    {
		    Transition tx = net.getTransitionForSubnet(esn);
		    // Example: top place p1 feeds T, T feeds p2, and T's subnet runs from start s through
		    // a to end e. Here s resolves to the copy of p1 and e to that of p2, so s→a is copied
		    // as p1'→a' and a→e as a'→p2'.
		    if(net.getInEdges(tx).iterator().hasNext())
			    boundary.put(esn.getStartPlace(), viewOf(map, boundary, (Place) net.getInEdges(tx).iterator().next().getSource()));
		    if(net.getOutEdges(tx).iterator().hasNext())
			    boundary.put(esn.getEndPlace(), viewOf(map, boundary, (Place) net.getOutEdges(tx).iterator().next().getTarget()));
		    CopyEdges(newNet,esn,net,tx,map,boundary);
	    }
	    Place startP = net.getStartPlace();
	    Place endP = net.getEndPlace();
	    for(PetrinetEdge<? extends PetrinetNode,? extends PetrinetNode> edge : net.getEdges())
	    {				
		    PetrinetNode source  = edge.getSource();
		    PetrinetNode target  = edge.getTarget();
		    boolean bAdded = false;
                    // Arcs to or from a transition with a subnet are dropped; the subnet's rewired
                    // boundary arcs replace them.
                    if((source instanceof Transition && net.hasSubnet((Transition)source)) ||
		       (target instanceof Transition && net.hasSubnet((Transition)target)))
                        continue;
					
		    // Arcs at a subnet's start/end place are reconnected to the parent transition's input/output place
		    if(parentNet!=null)
		    {	
			    if(source == startP)
			    {
				    // Assumes the parent transition has at least one input arc; next() on an empty
				    // iterator throws NoSuchElementException.
				    Place px = (Place) parentNet.getInEdges(parent).iterator().next().getSource();
				    CopyArc(newNet, net, edge, viewOf(map, boundary, px), map.mapToView(target));
				    bAdded = true;
			    }
			    else if(target == endP)
			    {
				    Place px = (Place) parentNet.getOutEdges(parent).iterator().next().getTarget();
				    CopyArc(newNet, net, edge, map.mapToView(source), viewOf(map, boundary, px));
				    bAdded = true;
			    }
		    }
		    if(!bAdded)
		    {
			    // Neither endpoint is a boundary place here, so both copies come straight from
			    // map.
			    CopyArc(newNet, net, edge, map.mapToView(source), map.mapToView(target));						
			    
		    }
			    
	    }
    }
    /**
     * Resolves the copy of p, falling back to the boundary table for subnet start or end places
     * that were never copied; yields null if p is in neither.
     */
    private static PetrinetNode viewOf(PetriNet1to1Mapping map, HashMap<Place, PetrinetNode> boundary, Place p)
    {
	    PetrinetNode v = map.mapToView(p);
	    return v != null ? v : boundary.get(p);
    }

    /**
     * Recreates edge between the given copied endpoints, keeping its local ID. Reset and inhibitor
     * arcs keep their kind only when newNet is a ResetInhibitorNet; otherwise every edge is cast
     * to Arc, and the direction of the new arc follows whether source is a transition.
     */
    private static void CopyArc(PetrinetGraph newNet, INetDataSource net,PetrinetEdge<? extends PetrinetNode,? extends PetrinetNode> edge,
		    PetrinetNode source, PetrinetNode target) {
	    if(newNet instanceof ResetInhibitorNet)
	    {
		    ResetInhibitorNet rNetP = (ResetInhibitorNet) newNet;
		    if(edge instanceof ResetArc)
		    {
			    ResetArc nArc = rNetP.addResetArc( (Place)source, (Transition)target, edge.getLabel());
			    nArc.setLocalID(edge.getLocalID());
		    }
		    else if(edge instanceof InhibitorArc)
		    {
			    InhibitorArc nArc = rNetP.addInhibitorArc( (Place)source, (Transition)target, edge.getLabel());							    
			    nArc.setLocalID(edge.getLocalID());
		    }
		    else
		    {
			    Arc oArc = (Arc)edge;
			    Arc nArc=null;
			    if(source instanceof Transition )							    
			    {
				    nArc = rNetP.addArc((Transition)source,(Place)target, oArc.getWeight());							    								    
			    }
			    else
			    {
				    nArc = rNetP.addArc((Place)source, (Transition)target, oArc.getWeight());

			    }
			    nArc.setLocalID(edge.getLocalID());

		    }
	    }
    
	    else
	    {
		    Arc oArc = (Arc)edge;
		    Arc nArc=null;
		    if(source instanceof Transition )
		    {
			    nArc = newNet.addArc((Transition)source,(Place)target, oArc.getWeight());

		    }
		    else
		    {
			    nArc = newNet.addArc((Place)source, (Transition)target, oArc.getWeight());

		    }
		    nArc.setLocalID(edge.getLocalID());

	    }

    }

    private static void CopyTransition(PetrinetGraph newNet,PetriNet1to1Mapping map ,Color inviTransColor, Transition t) {
	    Dimension newD = new Dimension();
	    newD.setSize((Dimension)t.getAttributeMap().get("size"));											
		
	    // The copy keeps the original's local ID so CreateNewNetLogMapping can locate it. Labels
	    // are hidden for visible transitions and shown for invisible ones, which also get the grey
	    // fill.
	    Transition newTrans = newNet.addTransition(t.getLabel());															
	    newTrans.setLocalID(t.getLocalID());
	    newTrans.setInvisible(t.isInvisible());
	    newTrans.getAttributeMap().put("ProM_Vis_attr_showLabel", false);
	    map.addPair(t, newTrans);
		    if(newTrans.isInvisible())
		    {
			    newTrans.getAttributeMap().put("ProM_Vis_attr_fillcolor",inviTransColor);
			    newTrans.getAttributeMap().put("ProM_Vis_attr_showLabel", true);

		    }
    }

    private static void CopyPlace(PetrinetGraph newNet, PetriNet1to1Mapping map,
		    Place p) {
	    // Copies only label and local ID; the pair recorded in map is what later arc, marking and
	    // layout lookups use.
	    Place newPlace = newNet.addPlace(p.getLabel());										    
	    newPlace.setLocalID(p.getLocalID());
	    map.addPair(p, newPlace);
    }

	/**
	 * Moves each token count of initMarking onto the matching place in the flat net. A place with
	 * no copy, such as a merged subnet start place, falls back to the last mapped node with the
	 * same label; if none matches, its tokens are dropped.
	 */
	public static Marking projectMarking(Marking initMarking,PetriNet1to1Mapping map)
	{
		Marking newMarking = new Marking();
		
		for(Place p : initMarking.baseSet())
		{
			Place newPlace = (Place)map.mapToView(p);
                        if(newPlace == null)
                        {
                            // Fall back to the last mapped node with the same label
                            PetrinetNode pxx=null;
                            for(PetrinetNode px : map.getViewValues())
                            {
                                if(p.getLabel().equals(px.getLabel()))
                                {
                                    pxx = px;
                                    
                                }
                            }
                            if(pxx!=null)
                            {
                                newMarking.add((Place) pxx,initMarking.occurrences(p));
                            }
                        }
			else
                            newMarking.add(newPlace,initMarking.occurrences(p));
		}
		return newMarking;
	}
	/**
	 * Returns null when there is no old layout. Otherwise the position of each place and
	 * transition of net is set on its copy, and the bend points of each original edge are set on
	 * the flat arc joining the copied endpoints.
	 */
	public static GraphLayoutConnection  projectGraphLayout(GraphLayoutConnection  oldLayoutConn,PetrinetGraph net,PetrinetGraph newNet,PetriNet1to1Mapping map)
	{
		GraphLayoutConnection  newLayoutConn = null;
		
		if(oldLayoutConn!=null)
		{
			newLayoutConn = new GraphLayoutConnection(newNet);
			for(Place p : net.getPlaces())
			{
				newLayoutConn.setPosition(map.mapToView(p), 
						oldLayoutConn.getPosition(p));
			}
			for(Transition t : net.getTransitions())
			{
				// Transition positions are set as new Point2D.Double values built from the old X
				// and Y.
				newLayoutConn.setPosition(map.mapToView(t), 
						new Point2D.Double( oldLayoutConn.getPosition(t).getX(), oldLayoutConn.getPosition(t).getY()));
			}
			
			for(PetrinetEdge<? extends PetrinetNode, ? extends PetrinetNode> edge : net.getEdges())
			{
				newLayoutConn.setEdgePoints(newNet.getArc(
						map.mapToView(edge.getSource()), 
						map.mapToView(edge.getTarget())), 
						oldLayoutConn.getEdgePoints(edge));
			}
		}
		return newLayoutConn;
	}

}
