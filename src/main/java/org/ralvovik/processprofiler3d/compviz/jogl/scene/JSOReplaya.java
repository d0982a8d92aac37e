/*
 * Holds token particles grouped by the subnet each belongs to and draws each group under that
 * subnet's transform. AddParticles appends to a flat list and to a per-subnet list, and the draw
 * pass walks the subnets that have particles. Each group goes to a TokenDrawer that is created on
 * the first draw and takes its colours from the scene's JSOCohortColorManager.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import java.util.HashMap;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay.TokenParticle;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.IMouseProcessor;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JSOReplaya extends JoglSceneObject{
	
	private IMouseProcessor iman = null;
	private TokenDrawer tokenDrawer = null;
	private Vector< TokenParticle > tparts = new Vector<TokenParticle>();
	
	/**
	 * Keyed by each particle's subnet field. A subnet gets an entry only once a particle for it
	 * has been added, so the draw loop sees only subnets with particles.
	 */
	private HashMap<JSOSubNet,Vector< TokenParticle > > tpartsByNet = new HashMap<JSOSubNet,Vector< TokenParticle >>();
	
	public JSOReplaya(IMouseProcessor iman){
		this.iman = iman;
	}
	
	public void AddParticles( Vector<TokenParticle> prts ){
		// Holds the same monitor as the per-subnet draw, so a subnet's list is not read there
		// while it is being appended to.
		synchronized(this){
			tparts.addAll(prts);
			
			for( TokenParticle tp : prts ){
				if( !tpartsByNet.containsKey(tp.subnet) ){
					tpartsByNet.put(tp.subnet, new Vector<TokenParticle>());
				}
				tpartsByNet.get(tp.subnet).add(tp);
			}
			
		}
	}
	
	public void ClearParticles(){
		tparts.clear();
		tpartsByNet.clear();
	}
	
	@Override
	public void DrawObject(GraphicsPipeline pipe) {
		for( JSOSubNet snet: tpartsByNet.keySet() ){
			// Push and Pop bracket each subnet so one subnet's transform does not carry into the
			// next.
			pipe.transform.Push();
			JoglMatrixd4x4 transform = snet.getTransform();
			pipe.transform.MultMatrix(transform);
			DrawObject(pipe,snet);
			pipe.transform.Pop();
		}
	}
	
	public void DrawObject(GraphicsPipeline pipe,JSOSubNet snet){
		// Hidden subnets are skipped, but their particles stay stored and reappear when the subnet
		// is visible again.
		if( !snet.getIsVisible() )return;
		
		// The drawer is built here rather than in the constructor because it needs the scene,
		// reached through the pipeline, to find the colour manager.
		if( tokenDrawer == null ){
			JSOCohortColorManager cman = (JSOCohortColorManager)pipe.scene.findSceneObject(JSOCohortColorManager.class);
			tokenDrawer = new TokenDrawer(cman);
		}
		
		synchronized(this){
			if( tpartsByNet.containsKey(snet) ){
				tokenDrawer.DrawParticles2(pipe,snet,tpartsByNet.get(snet));
			}
		}
	}
	
	public void Dispose(){
		// A drawer exists only if at least one visible subnet has been drawn.
		if( tokenDrawer != null ){
			tokenDrawer.Dispose();
		}
	}
}
