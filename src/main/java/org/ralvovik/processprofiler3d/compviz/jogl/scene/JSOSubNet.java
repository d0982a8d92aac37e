/*
 * Builds and draws one level of a nested Petri net scene. From a net data source and its layout it
 * creates scene objects for places, transitions, edges with their vertex handles, and transition
 * labels, all in one flat element list. It then recursively creates a child JSOSubNet for each
 * sub-net and places it above the transition it expands. Each point's absolute position comes from
 * the offsets and scales along the ancestor chain, and the matrices built from them are cached
 * until a scale or offset setter clears them. Meshes are built lazily on the next draw after any
 * rebuild or relayout and handed to a batch object, and mask drawing renders into an off-screen
 * framebuffer whose colour texture is published as a shared resource.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import com.jogamp.opengl.GL;

import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.processprofiler3d.compviz.INetDataSource;
import org.ralvovik.processprofiler3d.compviz.PetrinetSimplifier;
import org.ralvovik.processprofiler3d.compviz.SubNetDataSource;
import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.JoglTextRenderer;
import org.ralvovik.processprofiler3d.psen.fileio.obj.OBJWriter;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.collision.CannotCreateBoundingBoxException;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.collision.JoglAABBFactory;
import org.ralvovik.visualisation3d.gldatastructures.JoglFrameBufferObject;
import org.ralvovik.visualisation3d.gldatastructures.JoglTexture;
import org.ralvovik.visualisation3d.gldatastructures.JoglTextureBufferObject;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglRenderTarget;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglRenderTargetFramebuffer;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * One node of a tree of nets: a net's parent is a transition in the enclosing net, and its
 * children are listed in subnets.
 */
public class JSOSubNet extends JoglSceneObject implements IJSOModel
{
	private JoglPanel panel;
	private INetDataSource snet;
	private GraphLayoutConnection layout;
	
	/**
	 * Transition in the enclosing net that this net expands; null marks the root net.
	 */
	private JSOPnTransition parent = null;
	/**
	 * Root-first chain ending with this net itself, filled only by the constructor; transforms and
	 * relativeToAbsolute walk it.
	 */
	private Vector<JSOSubNet> ancestors = new Vector<JSOSubNet>();
	private Vector<JSOSubNet> subnets = new Vector<JSOSubNet>();
	/**
	 * Holds places, transitions, edges, edge vertices and text labels together; every typed getter
	 * below is a linear instanceof scan of this list.
	 */
	private Vector<JoglSceneObject> elements;

	/**
	 * Keyed by the original transition; invisible transitions get no entry, so lookups for them
	 * return null.
	 */
	private HashMap<Transition,JoglSceneObject> labels = new HashMap<Transition,JoglSceneObject>();
	private JoglAABB boundingBox;
	/**
	 * Lazily computed caches for GetPetrinetCenter and GetPetrinetSize, reset to null by Relayout.
	 */
	private JoglVectord2 center = null;
	private JoglVectord2 size = null;
	
	/**
	 * Read only when BuildScene creates a new simplifier, so changing it has no effect until the
	 * scene is rebuilt.
	 */
	private int simplificationLevel = 0;
	private PetrinetSimplifier ps = null;
	
	/**
	 * Returns the simplifier that supplies positions, sizes and edge points, not the
	 * GraphLayoutConnection.
	 */
	public PetrinetSimplifier getLayout()
	{
		return ps;
	}
	
	/**
	 * Counts enclosing nets recursively: the root is 0, its direct children 1, and so on.
	 */
	public int getLevel()
	{
		if (parent != null)
		{
			return getParentNet().getLevel() + 1;
		} else {
			return 0;
		}
	}

	/**
	 * The stored box is in this net's local coordinates; it is shifted by the absolute position of
	 * the local origin.
	 */
	public JoglAABB getAABB()
	{
		JoglVectord3 v = relativeToAbsolute(JoglVectord3.ZERO);
		return boundingBox.Translate(v);
	}
	
	public INetDataSource getPetriNet()
	{
		return snet;
	}
	private boolean bVisible = true;
	/**
	 * Effective visibility ANDs this net's own flag with every enclosing net's, so hiding a parent
	 * hides all descendants without touching their flags.
	 */
	public boolean getIsVisible() {
		if (getParentNet()!=null)
		{
			return bVisible && getParentNet().getIsVisible();
		} else {
			return bVisible;
		}
	}
	/**
	 * Sets only this net's own flag; getIsVisible still combines it with the ancestors.
	 */
	public void setIsVisible(boolean bVis) {
		bVisible = bVis;
	}

	public int getSimplificationLevel()
	{
		return simplificationLevel;
	}
	
	public void setSimplificationLevel(int lvl)
	{
		simplificationLevel = lvl;
	}
	
	/**
	 * Created once by the first BuildFrom and kept across later rebuilds; it draws, masks and
	 * exports the meshes made in loadMeshes.
	 */
	private JSOPetriNetBatch batcher = null;
	
	public JSOPnTransition getParent()
	{
		return parent;
	}
	
	/**
	 * The enclosing net is the net that owns the parent transition.
	 */
	public JSOSubNet getParentNet()
	{
		if (parent!=null)
			return parent.getParentNet();
		else
			return null;
	}
	
	public Vector<JSOSubNet> getAncestors()
	{
		return ancestors;
	}
	
	/**
	 * offset is the static placement; dynoff is added on top, and getOffset returns their sum.
	 */
	private JoglVectord3 offset = new JoglVectord3(0,0,0);
	private JoglVectord3 dynoff = new JoglVectord3(0,0,0);
	private double scale = 1;
	
	
	public double getScale()
	{
		return scale;
	}
	/**
	 * Drops the cached local matrix and, through ClearTransform, the global matrices of this net
	 * and all descendants, since each of those includes this scale.
	 */
	public void setScale(double s)
	{
		scale = s;
		localTransform = null;
		ClearTransform();
	}
	
	public JoglVectord3 getOffset()
	{
		return JoglVectord3.Add(offset, dynoff);
	}
	public void setOffset(JoglVectord3 off)
	{
		offset = off;
		localTransform = null;
		ClearTransform();		
	}
	public JoglVectord3 getDynamicOffset()
	{
		return dynoff;
	}
	public void setDynamicOffset(JoglVectord3 doff)
	{
		dynoff = doff;
		localTransform = null;
		ClearTransform();		
	}
	
	/**
	 * Position of the parent transition in the enclosing net's local coordinates, or zero for the
	 * root.
	 */
	public JoglVectord3 getOrigin()
	{
		if (getParentNet()!=null)
		{
			JoglVectord3 parentPos = parent.getPosition();
			return parentPos;
		} else {
			return JoglVectord3.ZERO;
		}
	}
	
	/**
	 * Example: a child with offset (80,500,40) under a root with zero offset and scale 1 gives
	 * 500.
	 */
	public double getSubnetYPos()
	{
		JoglVectord3 level = this.relativeToAbsolute(JoglVectord3.ZERO);
		return level.getY();		
	}
	
	public Vector<JSOSubNet> getChildSubNets()
	{
		return subnets;
	}
	
	/**
	 * Appends to the current list rather than replacing it.
	 */
	public void setChildSubNets(Vector<JSOSubNet> snets)
	{
		subnets.addAll(snets);
	}
	
	/**
	 * Null until DrawModelMask has created the framebuffer.
	 */
	public JoglTexture getMaskTexture()
	{
		if (fbo!=null)
		{
			JoglTextureBufferObject jtbo = (JoglTextureBufferObject)fbo.getColorBuffer0();
			return jtbo.getTexture();
		} else {
			return null;
		}
	}
	
	/**
	 * parent must be assigned before the ancestor walk because getParentNet reads it; BuildScene
	 * then recursively builds the whole subtree.
	 */
	public JSOSubNet ( JoglPanel p, JoglScene scene, INetDataSource snet, GraphLayoutConnection layoutConn, JSOPnTransition parent )
	{
		panel = p;
		this.snet = snet;
		layout = layoutConn;
		// Created before BuildScene so that ClearTransform calls made while children are placed
		// can flag it.
		this.ped = new JSOSubNetPedestal(this);
		this.parent = parent;

		// Walks upward from this net; inserting at index 0 yields root-first order, e.g.
		// grandchild G under child C under root R gets [R, C, G].
		JSOSubNet ps = this;
		while(ps!=null)
		{
			ancestors.insertElementAt(ps, 0);
			ps = ps.getParentNet();
		}
		
		BuildScene(scene);
	}
	
	/**
	 * Discards the previous element list and rebuilds everything from a fresh simplifier at the
	 * current simplification level.
	 */
	public void BuildScene(JoglScene scene)
	{
		elements = new Vector<JoglSceneObject>();
		
		// Assigns the field, so later calls such as Relayout and the subnet placement in BuildFrom
		// use this same simplifier.
		ps = new PetrinetSimplifier(snet,layout,simplificationLevel);
		BuildFrom(scene,ps);
		boundingBox = UpdateAABB();
	}
	
	/**
	 * One shared, mutable offset applied to every child net; its Y component lifts children above
	 * their parent transition.
	 */
	public static JoglVectord3 subnetOffset = new JoglVectord3(0.0,500.0,0.0);
	
	/**
	 * Places and transitions are added before edges because edges resolve their end objects
	 * through getElementFor, which searches elements.
	 */
	private void BuildFrom(JoglScene scene, PetrinetSimplifier simp)
	{
		for(Place p: simp.getPlaces())
		{
			Dimension size = simp.getSize(p);
			
			// The vertex count given here is replaced by loadMeshes, which sets 12 or 32.
			JSOPnPlace pso = new JSOPnPlace(32);
			pso.setPosition(simp.getPosition(p));
			pso.setSize((float)size.getWidth(), (float)size.getHeight());
			pso.UpdateAABB();
			pso.orgPlace = p;
			pso.setParentNet(this);
			
			elements.add(pso);
		}
		
		for(Transition t: simp.getTransitions())
		{
			Dimension size = simp.getSize(t);
			
			JSOPnTransition tso = new JSOPnTransition();
			tso.setPosition(simp.getPosition(t));
			tso.setSize((float)size.getWidth(), (float)size.getHeight());
			tso.UpdateAABB();
			tso.setLabel(t.getLabel());
			tso.orgTransition = t;
			tso.setParentNet(this);
			
			elements.add(tso);
		}

		for (int edgeId = 0; edgeId < simp.getNumEdges(); edgeId++)
		{
			// Copied because getEdgePoints inserts the clipped endpoints into the list it is
			// given.
			List<JoglVectord3> lst = new Vector<JoglVectord3>(simp.getEdgePoints(edgeId));

			PetrinetNode source = simp.getEdgeSource(edgeId);
			PetrinetNode target = simp.getEdgeTarget(edgeId);			

			List<JoglVectord3> vec = getEdgePoints(simp,lst,source,target);
			JSOPnEdge eso = new JSOPnEdge(vec);

			eso.startObj = getElementFor(source);
			eso.endObj = getElementFor(target);
			// May be null when an endpoint place does not lead to exactly one transition.
			eso.transitionPairID = getTransitionPairIdFor(source,target);
			eso.edgeLayoutID = edgeId;
			
			eso.setParentNet(this);
			
			elements.add(eso);
			
			// Edge vertices are also stored as separate elements so DrawModel can draw them one by
			// one.
			elements.addAll(eso.getVerts());
		}

		
		// Add text
		float textSize = 10.0f;
		FontFormat ff = new FontFormat();
		ff.width = textSize;
		ff.height = textSize;
		ff.setColor(0, 0, 0);
		for(Transition t: simp.getTransitions())
		{
			if (!t.isInvisible())
			{
				Dimension size = simp.getSize(t);
				String text = t.getLabel();
				
				JoglTextRenderer tr = new JoglTextRenderer(ff.clone());
				// Text is wrapped to a width 4 units less than the transition.
				tr.setString(text, size.getWidth()-4);
				// Raised 1 unit on Y above the transition position; Relayout reapplies the same
				// lift.
				tr.setPosition( JoglVectord3.Add(simp.getPosition(t),new JoglVectord3(0,1,0) ));
				elements.add(tr);
				
				this.labels.put(t, tr);
			}
		}		
		
		// Only this kind of data source exposes nested sub-nets; other sources produce a net
		// without children.
		if (snet instanceof SubNetDataSource)
		{
			subnets.clear();
			// Add subnets
			for(SubNetDataSource esn: ((SubNetDataSource)snet).getSubnets())
			{
				JoglVectord3 subnetOrigin = new JoglVectord3(0,0,0);
				
				Transition tx = snet.getTransitionForSubnet(esn);
				// Without an owning transition the child's origin stays at zero.
				if (tx!=null)
				{
					subnetOrigin = ps.getPosition(tx);
				}
				JSOPnTransition parentTrans = this.getTransitionFor(tx);
				JSOSubNet subN = new JSOSubNet(panel,scene,esn,layout,parentTrans);
				// Child nets start hidden and must be shown explicitly.
				subN.setIsVisible(false);
				JoglVectord3 center = subN.GetPetrinetCenter();
				// Places the child above its transition. For example, origin (100,0,50) and center
				// (20,0,10) give an offset of (80,500,40).
				subN.setOffset(JoglVectord3.Add(subnetOrigin, JoglVectord3.Subtract(subnetOffset,center)));
				subnets.add(subN);
			}
		}
		
		// Reused if it already exists, so a rebuild keeps the same batch object.
		if (batcher == null)
			batcher = new JSOPetriNetBatch(panel,this);
			
		// Forces loadMeshes on the next DrawModel or DrawMask.
		bLoaded = false;
	}
	
	private boolean bLoaded = false;
	
	public void ReloadMeshes()
	{
		bLoaded = false;
	}
	
	/**
	 * Used after node objects have moved: labels follow their transitions, edges are re-clipped
	 * against the nodes' current positions and sizes, the cached centre, size and box are dropped
	 * and recomputed, meshes are flagged for rebuild and listeners are told.
	 */
	public void Relayout()
	{
		for(JSOPnTransition t: this.getTransitions())
		{
			JoglTextRenderer tr = (JoglTextRenderer)labels.get(t.orgTransition);
			if (tr!=null)
				tr.setPosition( JoglVectord3.Add(t.getPosition(),new JoglVectord3(0,1,0) ));
		}
		
		for(JSOPnEdge edge: this.getEdges())
		{
			// Bend points still come from the simplifier, looked up by the index stored on the
			// edge at build time.
			List<JoglVectord3> lst = new Vector<JoglVectord3>(ps.getEdgePoints(edge.edgeLayoutID));		
			
			List<JoglVectord3> vec = getEdgePoints2(ps,lst,edge.startObj,edge.endObj);
			edge.setPoints(vec);
		}
		
		size = null;
		center = null;
		boundingBox = UpdateAABB();
		
		ReloadMeshes();
		
		for (ISubNetLayoutListener snli: layoutListeners)
			snli.OnLayoutChanged(this);
	}
	
	public interface ISubNetLayoutListener
	{
		public void OnLayoutChanged(JSOSubNet net);
	}
	/**
	 * Called in order at the end of Relayout, with this net as the argument.
	 */
	public Vector<ISubNetLayoutListener> layoutListeners = new Vector<ISubNetLayoutListener>();
	
	/**
	 * Creates one triangle mesh per place, transition and edge, then lets the batcher build from
	 * them, so that call must come after the per-element meshes exist.
	 */
	private void loadMeshes(GraphicsPipeline pipe)
	{
		// Build the meshes for places, transitions and edges.
		for (JoglSceneObject jso: elements)
		{
			if (jso instanceof JSOPnPlace)
			{
				JSOPnPlace pso = (JSOPnPlace) jso;
				JoglVectord2 size = pso.getSize();
				
				JoglMesh m = new JoglMesh(GL.GL_TRIANGLES);
				// High-quality geometry raises place tessellation from 12 to 32 vertices.
				int numVerts = 12;
				if (pipe.getGraphicsSettings().bHQGeometry)
				{
					numVerts = 32;
				}				
				pso.setNumVerts(numVerts);
				m.setVerts(JSOPnPlace.GenerateGeometry3D(size.getX(),size.getY(),2.0,-5.0,pso.NumVerts));
				pso.setMesh(m);

				
			} else if (jso instanceof JSOPnTransition)
			{
				JSOPnTransition tso = (JSOPnTransition) jso;
				JoglVectord2 size = tso.getSize();
				
				JoglMesh m = new JoglMesh(GL.GL_TRIANGLES);
				m.setVerts(JSOPnTransition.GenerateGeometry3D(size.getX(),size.getY(),2.0,-5.0));
				tso.setMesh(m);
			} else if (jso instanceof JSOPnEdge)
			{
				JSOPnEdge eso = (JSOPnEdge) jso;
				List<JoglVectord3> vec = eso.getPoints();

				JoglMesh m = new JoglMesh(GL.GL_TRIANGLES);
				m.setVerts(JSOPnEdge.GenerateGeometry3D(vec, -2.5, 1.0, 4.0,8.0));
					
				eso.setMesh(m);
			}
		}
		
		batcher.BuildScene();
		
		bLoaded = true;
	}
	
	/**
	 * A transition endpoint contributes its own id; a place endpoint is looked through to the
	 * single transition feeding it (source) or fed by it (target). Example: for edge p to t2 where
	 * p's only incoming arc comes from t1, the result is id(t1) followed by id(t2), joined without
	 * a separator. A place with zero or several such arcs yields null.
	 */
	private String getTransitionPairIdFor(PetrinetNode source, PetrinetNode target)
	{
		String sourceId = null;
		if (source instanceof Transition)
		{
			sourceId = source.getLocalID().toString();
		} else {
			Collection<Arc> lst = snet.getInEdges(source);
			if ( lst.size()==1 )
			{
				Arc a = lst.iterator().next();
				sourceId = a.getSource().getLocalID().toString();
			}
		}
		
		String targetId = null;
		if (target instanceof Transition)
		{
			targetId = target.getLocalID().toString();
		} else {
			Collection<Arc> lst = snet.getOutEdges(target);
			if ( lst.size()==1 )
			{
				Arc a = lst.iterator().next();
				targetId = a.getTarget().getLocalID().toString();
			}
		}
		
		if ((sourceId!=null) && (targetId!=null))
		{
			return sourceId+targetId;
		}
	    
		return null;
	}

	/**
	 * Covers only transitions and places, not edges or labels; if the factory cannot produce a
	 * box, the trace is printed and null is returned.
	 */
	public JoglAABB UpdateAABB()
	{
		JoglAABBFactory aabbFact = new JoglAABBFactory();
		for(JSOPnTransition jso: this.getTransitions())
		{		
			JoglAABB aabb = jso.getAABB();
			aabbFact.addPoint(aabb.getMin());
			aabbFact.addPoint(aabb.getMax());
		}
		for(JSOPnPlace jso: this.getPlaces())
		{		
			JoglAABB aabb = jso.getAABB();
			aabbFact.addPoint(aabb.getMin());
			aabbFact.addPoint(aabb.getMax());
		}
		JoglAABB myAabb = null;
		
		try {
			myAabb = aabbFact.produce();
		} catch (CannotCreateBoundingBoxException e) {
			e.printStackTrace();
		}
		
		return myAabb;
	}
	
	/**
	 * Applies each net's offset and then its scale, starting with this net and ending at the root.
	 * Example: a child with offset (80,500,40) and scale 1 under a root with zero offset and scale
	 * 2 maps (10,0,0) to (90,500,40) and then to (180,1000,80).
	 */
	public JoglVectord3 relativeToAbsolute(JoglVectord3 vx)
	{
		JoglVectord3 v = vx;

		for(int i=ancestors.size()-1;i>=0;i--)
		{
			JSOSubNet snet = ancestors.get(i);
			v = JoglVectord3.Multiply(JoglVectord3.Add(snet.getOffset(), v), snet.getScale());
		}
		
		return v;
	}
	
	public Vector<JoglSceneObject> getElements()
	{
		return elements;
	}
	
	/**
	 * Returns null for nodes that are neither places nor transitions, or when no scene object
	 * matches.
	 */
	public JSOPnNode getElementFor(PetrinetNode pn)
	{
		JSOPnNode ele = null;
		if (pn instanceof Place)
		{
			ele = getPlaceFor(pn);
		} else if (pn instanceof Transition)
		{
			ele = getTransitionFor(pn);
		}
		
		return ele;
	}
	
	/**
	 * Matches by reference identity with the original place.
	 */
	public JSOPnPlace getPlaceFor(PetrinetNode pn)
	{
		for (JoglSceneObject jso: elements)
		{
			if (jso instanceof JSOPnPlace)
			{
				JSOPnPlace p = (JSOPnPlace) jso;
				if (p.orgPlace == pn)
					return p;
			}
		}
		return null;
	}

	public JSOPnTransition getTransitionFor(PetrinetNode pn)
	{
		for (JoglSceneObject jso: elements)
		{
			if (jso instanceof JSOPnTransition)
			{
				JSOPnTransition p = (JSOPnTransition) jso;
				if (p.orgTransition == pn)
					return p;
			}
		}
		return null;
	}
	
	public Vector<JSOPnPlace> getPlaces()
	{
		Vector<JSOPnPlace> lst = new Vector<JSOPnPlace>();
		for (JoglSceneObject jso: elements)
		{
			if (jso instanceof JSOPnPlace)
			{
				lst.add((JSOPnPlace)jso);
			}
		}
		return lst;		
	}

	public Vector<JSOPnTransition> getTransitions()
	{
		Vector<JSOPnTransition> lst = new Vector<JSOPnTransition>();
		for (JoglSceneObject jso: elements)
		{
			if (jso instanceof JSOPnTransition)
			{
				lst.add((JSOPnTransition)jso);
			}
		}
		return lst;
	}
	
	public Vector<JSOPnEdge> getEdges()
	{
		Vector<JSOPnEdge> lst = new Vector<JSOPnEdge>();
		for (JoglSceneObject jso: elements)
		{
			if (jso instanceof JSOPnEdge)
			{
				lst.add((JSOPnEdge)jso);
			}
		}
		return lst;
	}

	public Vector<JSOPnEdgeVertex> getEdgeVertices()
	{
		Vector<JSOPnEdgeVertex> lst = new Vector<JSOPnEdgeVertex>();
		for (JoglSceneObject jso: elements)
		{
			if (jso instanceof JSOPnEdgeVertex)
			{
				lst.add((JSOPnEdgeVertex)jso);
			}
		}
		return lst;
	}

	/**
	 * The extents start at zero rather than at the first node, so the measured range always
	 * includes the local origin. Layout height is measured along Z, and the returned Y is 0.
	 */
	public JoglVectord3 GetPetrinetCenter()
	{
		if (center==null)
		{
			double minPosX = 0;
			double maxPosX = 0;
			double minPosY = 0;
			double maxPosY = 0;
			
			for(JSOPnPlace p: this.getPlaces())
			{
				JoglVectord3 pos = p.getPosition();
				JoglVectord2 size = p.getSize();
				minPosX	= Math.min(minPosX,	pos.getX() - 0.5*size.getX());
				maxPosX	= Math.max(maxPosX, pos.getX() + 0.5*size.getX());
				minPosY	= Math.min(minPosY,	pos.getZ() - 0.5*size.getY());
				maxPosY	= Math.max(maxPosY, pos.getZ() + 0.5*size.getY());
			}

			for(JSOPnTransition t: this.getTransitions())
			{
				JoglVectord3 pos = t.getPosition();
				JoglVectord2 size = t.getSize();
				minPosX	= Math.min(minPosX,	pos.getX() - 0.5*size.getX());
				maxPosX	= Math.max(maxPosX, pos.getX() + 0.5*size.getX());
				minPosY	= Math.min(minPosY,	pos.getZ() - 0.5*size.getY());
				maxPosY	= Math.max(maxPosY, pos.getZ() + 0.5*size.getY());
			}

			JoglVectord3 centerPos = new JoglVectord3(minPosX+(maxPosX-minPosX)*0.5,0.0,minPosY+(maxPosY-minPosY)*0.5);
			center = new JoglVectord2(centerPos.getX(),centerPos.getZ());
			// The first call returns the computed vector; later calls rebuild the same value from
			// the cached 2D centre.
			return centerPos;
		}
		
		return new JoglVectord3(center.getX(),0.0,center.getY());
		
	}
	
	/**
	 * Uses the same extents as GetPetrinetCenter, origin included; X of the result is the width
	 * and Y is the depth along Z.
	 */
	public JoglVectord2 GetPetrinetSize()
	{
		if (size==null)
		{
			double minPosX = 0;
			double maxPosX = 0;
			double minPosY = 0;
			double maxPosY = 0;
		
			for(JSOPnPlace p: this.getPlaces())
			{
				JoglVectord3 pos = p.getPosition();
				JoglVectord2 size = p.getSize();
				minPosX	= Math.min(minPosX,	pos.getX() - 0.5*size.getX());
				maxPosX	= Math.max(maxPosX, pos.getX() + 0.5*size.getX());
				minPosY	= Math.min(minPosY,	pos.getZ() - 0.5*size.getY());
				maxPosY	= Math.max(maxPosY, pos.getZ() + 0.5*size.getY());
			}
			
			for(JSOPnTransition t: this.getTransitions())
			{
				JoglVectord3 pos = t.getPosition();
				JoglVectord2 size = t.getSize();
				minPosX	= Math.min(minPosX,	pos.getX() - 0.5*size.getX());
				maxPosX	= Math.max(maxPosX, pos.getX() + 0.5*size.getX());
				minPosY	= Math.min(minPosY,	pos.getZ() - 0.5*size.getY());
				maxPosY	= Math.max(maxPosY, pos.getZ() + 0.5*size.getY());
			}
			
			JoglVectord2 dims = new JoglVectord2(maxPosX-minPosX,maxPosY-minPosY);
			size = dims;
			return dims;
		} else {
			return size;
		}
	}
	
	/**
	 * Converts 2D layout positions to 3D by negating X and putting layout Y on Z, then clips the
	 * endpoints and adds them around the bend points.
	 */
	private List<JoglVectord3> getEdgePoints(GraphLayoutConnection layoutConn, List<JoglVectord3> vec, PetrinetNode source, PetrinetNode target)
	{
		Point2D sourcePos = layoutConn.getPosition(source);
		JoglVectord3 sourcePosV = new JoglVectord3(-sourcePos.getX(),0,sourcePos.getY());
		
		Point2D targetPos = layoutConn.getPosition(target);
		JoglVectord3 targetPosV = new JoglVectord3(-targetPos.getX(),0,targetPos.getY());
		
		double placeRadius = 12.5;
		if (source instanceof Place)
		{
			Place sourceP = (Place) source;
			placeRadius = layoutConn.getSize(sourceP).getWidth() * 0.5;
			if (vec.size()>0)
			{
				sourcePosV = ClipByPlace(vec.get(0), sourcePosV,placeRadius);
			} else {
				sourcePosV = ClipByPlace(targetPosV, sourcePosV,placeRadius);
			}
		}

		if (target instanceof Place)
		{
			Place targetP = (Place) source;
			placeRadius = layoutConn.getSize(targetP).getWidth() * 0.5;		
			if (vec.size()>0)
			{
				targetPosV = ClipByPlace(vec.get(vec.size()-1), targetPosV,placeRadius);
			} else {
				targetPosV = ClipByPlace(sourcePosV, targetPosV,placeRadius);
			}
		}
		
		if (source instanceof Transition)
		{
			Dimension sd = layoutConn.getSize(source);
			if (vec.size()>0)
			{
				sourcePosV = ClipByTransition(vec.get(0), sourcePosV,sd.getWidth(),sd.getHeight());
			} else {
				sourcePosV = ClipByTransition(targetPosV, sourcePosV,sd.getWidth(),sd.getHeight());
			}			
		}

		if (target instanceof Transition)
		{
			Dimension sd = layoutConn.getSize(target);
			if (vec.size()>0)
			{
				targetPosV = ClipByTransition(vec.get(vec.size()-1), targetPosV,sd.getWidth(),sd.getHeight());
			} else {
				targetPosV = ClipByTransition(sourcePosV, targetPosV,sd.getWidth(),sd.getHeight());
			}			
		}
		
		vec.add(0, sourcePosV);
		vec.add(targetPosV);
		
		return vec;
	}
	
	/**
	 * Each endpoint is clipped toward its neighbouring bend point, or toward the other endpoint
	 * when there are no bends. In that case the target is clipped toward the already clipped
	 * source. The clipped points are then put at the front and back of the list.
	 */
	private List<JoglVectord3> getEdgePoints(PetrinetSimplifier simp, List<JoglVectord3> vec, PetrinetNode source, PetrinetNode target)
	{
		JoglVectord3 sourcePosV = simp.getPosition(source);
		JoglVectord3 targetPosV = simp.getPosition(target);
		
		double placeRadius = 12.5;
		if (source instanceof Place)
		{
			Place sourceP = (Place) source;
			placeRadius = simp.getSize(sourceP).getWidth() * 0.5;
			if (vec.size()>0)
			{
				sourcePosV = ClipByPlace(vec.get(0), sourcePosV,placeRadius);
			} else {
				sourcePosV = ClipByPlace(targetPosV, sourcePosV,placeRadius);
			}
		} else if (source instanceof Transition)
		{
			Dimension sd = simp.getSize(source);
			if (vec.size()>0)
			{
				sourcePosV = ClipByTransition(vec.get(0), sourcePosV,sd.getWidth(),sd.getHeight());
			} else {
				sourcePosV = ClipByTransition(targetPosV, sourcePosV,sd.getWidth(),sd.getHeight());
			}						
		}

		if (target instanceof Place)
		{
			Place targetP = (Place) target;
			placeRadius = simp.getSize(targetP).getWidth() * 0.5;		
			if (vec.size()>0)
			{
				targetPosV = ClipByPlace(vec.get(vec.size()-1), targetPosV,placeRadius);
			} else {
				targetPosV = ClipByPlace(sourcePosV, targetPosV,placeRadius);
			}
		} else if (target instanceof Transition)
		{
			Dimension sd = simp.getSize(target);
			if (vec.size()>0)
			{
				targetPosV = ClipByTransition(vec.get(vec.size()-1), targetPosV,sd.getWidth(),sd.getHeight());
			} else {
				targetPosV = ClipByTransition(sourcePosV, targetPosV,sd.getWidth(),sd.getHeight());
			}						
		}
		
		vec.add(0, sourcePosV);
		vec.add(targetPosV);
		
		return vec;
	}	
	
	/**
	 * Same clipping as getEdgePoints, but based on the scene nodes' current positions and sizes,
	 * so that Relayout follows moved nodes.
	 */
	private List<JoglVectord3> getEdgePoints2(PetrinetSimplifier simp, List<JoglVectord3> vec, JSOPnNode source, JSOPnNode target)
	{
		JoglVectord3 sourcePosV = source.getPosition();
		JoglVectord3 targetPosV = target.getPosition();
		
		double placeRadius = 12.5;
		if (source instanceof JSOPnPlace)
		{
			JSOPnPlace sourceP = (JSOPnPlace) source;
			placeRadius = sourceP.getSize().getX() * 0.5;
			if (vec.size()>0)
			{
				sourcePosV = ClipByPlace(vec.get(0), sourcePosV,placeRadius);
			} else {
				sourcePosV = ClipByPlace(targetPosV, sourcePosV,placeRadius);
			}
		} else if (source instanceof JSOPnTransition)
		{
			JSOPnTransition sourceT = (JSOPnTransition) source;
			JoglVectord2 sd = sourceT.getSize();
			if (vec.size()>0)
			{
				sourcePosV = ClipByTransition(vec.get(0), sourcePosV,sd.getX(),sd.getY());
			} else {
				sourcePosV = ClipByTransition(targetPosV, sourcePosV,sd.getX(),sd.getY());
			}						
		}

		if (target instanceof JSOPnPlace)
		{
			JSOPnPlace targetP = (JSOPnPlace) target;
			placeRadius = targetP.getSize().getX() * 0.5;		
			if (vec.size()>0)
			{
				targetPosV = ClipByPlace(vec.get(vec.size()-1), targetPosV,placeRadius);
			} else {
				targetPosV = ClipByPlace(sourcePosV, targetPosV,placeRadius);
			}
		} else if (target instanceof JSOPnTransition)
		{
			JSOPnTransition targetT = (JSOPnTransition) target;
			JoglVectord2 sd = targetT.getSize();
			if (vec.size()>0)
			{
				targetPosV = ClipByTransition(vec.get(vec.size()-1), targetPosV,sd.getX(),sd.getY());
			} else {
				targetPosV = ClipByTransition(sourcePosV, targetPosV,sd.getX(),sd.getY());
			}						
		}
		
		vec.add(0, sourcePosV);
		vec.add(targetPosV);
		
		return vec;
	}	
	
	
	/**
	 * Returns the point on the line from a toward b that lies radius short of b. Example:
	 * a=(0,0,0), b=(10,0,0) and radius 2 give (8,0,0).
	 */
	private JoglVectord3 ClipByPlace(JoglVectord3 a, JoglVectord3 b, double radius)
	{
		JoglVectord3 dir = JoglVectord3.Subtract(b,a);
		double length = dir.getMagnitude();
		dir = JoglVectord3.Normal(dir);
		dir = JoglVectord3.Add(a, JoglVectord3.Multiply(dir, length-radius));
		return dir;
	}

	/**
	 * Casts a ray from centre b toward a and returns where it leaves a w by h rectangle in the XZ
	 * plane, choosing the nearer of the side hit and the top or bottom hit. Example: b at the
	 * origin, a=(10,0,5), w=20, h=4: the side hit lies 11.18 away and the top hit 4.47 away, so
	 * the result is (4,0,2). An axis with a zero dot product stays at infinite length and is never
	 * chosen.
	 */
	private JoglVectord3 ClipByTransition(JoglVectord3 a, JoglVectord3 b, double w, double h)
	{
		JoglVectord3 dir = JoglVectord3.Subtract(a,b);
		dir = JoglVectord3.Normal(dir);
		
		double dot1 = JoglVectord3.Dot( new JoglVectord3(1,0,0), dir);
		double dot2 = JoglVectord3.Dot( new JoglVectord3(0,0,1), dir);

		double l1 = Double.POSITIVE_INFINITY;
		double l2 = Double.POSITIVE_INFINITY;
		
		JoglVectord3 p1 = a;
		JoglVectord3 p2 = a;
		
		if (dot1!=0)
		{
			double invdot1 = 1.0 / dot1;
			p1 = JoglVectord3.Multiply(dir,Math.abs(invdot1) * w*0.5);
			l1 = p1.getMagnitude();
		}
		if (dot2!=0)
		{
			double invdot2 = 1.0 / dot2;
			p2 = JoglVectord3.Multiply(dir,Math.abs(invdot2) * h*0.5);
			l2 = p2.getMagnitude();
		}
		
		JoglVectord3 result = null;
		if (l1<l2)
		{
			result = JoglVectord3.Add(b, p1);
		} else {
			result = JoglVectord3.Add(b, p2);
		}
		
		return result;
	}

	/**
	 * Cached scale-and-offset matrix for this net alone; the setters reset it to null.
	 */
	private JoglMatrixd4x4 localTransform = null;
	
	public JoglMatrixd4x4 getLocalTransform()
	{
		if (localTransform==null)
		{
			JoglMatrixd4x4 transform = JoglMatrixd4x4.CreateIdentity();
			JoglMatrixd4x4 mscale = JoglMatrixd4x4.CreateScale(this.getScale());		
			JoglMatrixd4x4 mtransl = JoglMatrixd4x4.CreateTranslation(this.getOffset());
			
			transform = JoglMatrixd4x4.Multiply(transform,mscale);
			transform = JoglMatrixd4x4.Multiply(transform,mtransl);
			
			localTransform = transform;
			return transform;
		} else {
			return localTransform;
		}
	}
	
	private JoglMatrixd4x4 globalTransform = null;
	/**
	 * Product of every ancestor's local matrix in root-first order, this net included, cached
	 * until ClearTransform.
	 */
	public JoglMatrixd4x4 getTransform()
	{
		if (globalTransform==null)
		{
			JoglMatrixd4x4 transform = JoglMatrixd4x4.CreateIdentity();	
			
			for(JSOSubNet snet: ancestors)
			{
				transform = JoglMatrixd4x4.Multiply(transform, snet.getLocalTransform());
			}
			globalTransform = transform;
			return transform;
		} else {
			return globalTransform;
		}
	}
	
	/**
	 * Clears only the global caches, for this net and recursively its children, and flags the
	 * pedestal for an update; local matrices are reset by the setters.
	 */
	public void ClearTransform()
	{
		globalTransform = null;
		
		if (ped!=null)
		{
			ped.bNeedsUpdate = true;
		}
		
		for(JSOSubNet snet: subnets)
		{
			snet.ClearTransform();
		}
	}
	
	private JoglFrameBufferObject fbo = null;
	private JoglRenderTargetFramebuffer fbTarget = null;
	
	/**
	 * A new stack renderer is created on every draw call.
	 */
	public void DrawObject(GraphicsPipeline pipe)
	{
		JSOSubNetStackRenderer snr = new JSOSubNetStackRenderer(this);
		snr.DrawSubnet(pipe,pipe.scene);
	}
	
	/**
	 * Checks only this net's own flag, not the inherited visibility from getIsVisible.
	 */
	public void DrawModel(GraphicsPipeline pipe)
	{
		if (!bLoaded)
			loadMeshes(pipe);
		
		if (bVisible && batcher!=null)
		{
			batcher.DrawObject(pipe);
			
			// Draw edge vertices
			for (JoglSceneObject jso: elements)
			{
				if (jso instanceof JSOPnEdgeVertex)
				{
					jso.DrawObject(pipe);
				}
			}
		}
	}
	
	/**
	 * The framebuffer is recreated whenever the target's size changes. The mask is drawn through a
	 * copied pipeline aimed at it, and the original target is then rebound with its viewport.
	 */
	public void DrawModelMask(GraphicsPipeline pipe)
	{
		JoglRenderTarget target = pipe.target;
		
		if (fbo!=null)
		{
			if ( (fbo.getWidth()!=target.getWidth()) || (fbo.getHeight()!=target.getHeight()) )
			{
				fbo.Dispose(pipe);
				fbo = null;
			}
		}
		
		if (fbo==null)
		{
			fbo = new JoglFrameBufferObject(pipe,target.getWidth(),target.getHeight());
			fbo.Bind(pipe);
			// Depth renderbuffer plus an RGBA colour texture of unsigned bytes
			fbo.AttachDepthBuffer(pipe,fbo.CreateRboAttachment(pipe, GL.GL_DEPTH_COMPONENT32));
			fbo.AttachColorBuffer0(pipe,fbo.CreateTboAttachment(pipe, GL.GL_RGBA8, 0,GL.GL_RGBA,GL.GL_UNSIGNED_BYTE));
			if (!fbo.isFramebufferComplete())
			{
				// The message is only printed; drawing still proceeds into the framebuffer.
				System.out.println("Framebuffer failed to initialize.");
			}
			fbo.Unbind(pipe);
			
			fbTarget = new JoglRenderTargetFramebuffer(fbo);
		}
		fbo.Bind(pipe);
		fbTarget.FitViewport(pipe);
			fbTarget.Clear(pipe);
	
			// A copy keeps the caller's pipeline target unchanged.
			GraphicsPipeline newPipe = new GraphicsPipeline(pipe);
			newPipe.target = fbTarget;
			DrawMask(newPipe);
		
		fbo.Unbind(pipe);
		
		// Registered under the same fixed name on every call.
		JoglResourceManager.AddResource("PetriNetScreenMask", this.getMaskTexture());
		
		target.Bind(pipe);
		target.FitViewport(pipe);
	}
	
	public void DrawMask(GraphicsPipeline pipe)
	{
		if (!bLoaded)
			loadMeshes(pipe);
		
		if (bVisible && batcher!=null)
		{
			batcher.DrawMask(pipe);
		}
	}
	
	public void Export(JoglScene scene, OBJWriter out)
	{
		if (batcher!=null)
			batcher.Export(scene,out);
			
		// Only child nets export a pedestal; the root has no parent transition.
		if ((parent!=null)&&(ped!=null))
		{
			ped.ExportPedestal(out);
		}
	}
	
	/**
	 * Frees this net's framebuffer and batch and empties the element list.
	 */
	public void Dispose(GraphicsPipeline pipe)
	{
		elements.clear();
		
		if (fbo!=null)
		{
			fbo.Dispose(pipe);
			fbo = null;
		}
		
		if (batcher!=null)
			batcher.Dispose(pipe);
	}
	
	/**
	 * Created in the constructor; ClearTransform marks it for update when transforms change.
	 */
	public JSOSubNetPedestal ped = null;
}
