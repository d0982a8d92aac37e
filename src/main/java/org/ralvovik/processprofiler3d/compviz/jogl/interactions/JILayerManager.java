/*
 * Lays out the Petri net's visible subnets level by level so that pedestals on the same level stop
 * overlapping, then builds a BSP tree for drawing them in order. UpdateLayers resets offsets and
 * raises the flag that ShouldAnimate reports, and the next UpdateScene does the work. For each
 * level with several visible subnets, UpdateScene alternates FixLayer and a BSP build. It then
 * chains the per-level trees under the root subnet and hands the result to the net.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.HashMap;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.BSPPlane;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.BSPTree;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.BSPTreeNode;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JILayerManager extends JoglInteraction{
	private JSOPetriNet pnet=null;
	
	public JILayerManager(JoglScene scene, JSOPetriNet pnet){
		super();
		this.pnet=pnet;
		this.zlevel=900;
	}
	
	/**
	 * Clears the dynamic offsets of every subnet at the given level or deeper, so their layout
	 * restarts from scratch, and requests a rebuild on the next frame.
	 */
	public void UpdateLayers(int level){
		for(int i=level; i<=pnet.getMaxLevel(); i++){
			for(JSOSubNet snet: pnet.getAllSubNets()){
				if(snet.getLevel()==i){
					snet.setDynamicOffset(JoglVectord3.ZERO);
				}
			}
		}
		
		bUpdateLayers=true;
	}
	
	/**
	 * Starts true so the first frame always builds a tree; cleared only after a layer with two or
	 * more subnets has split successfully.
	 */
	private boolean bUpdateLayers=true;
	@Override
	public boolean ShouldAnimate(){
		return bUpdateLayers;
	}
	
	public BSPTree mytree=null;
	@Override
	public void UpdateScene(JoglScene scene) {
		// Subnets hidden on a level get their offset reset, so they reappear at their own origin.
		if(!bUpdateLayers)return;

		boolean bBuildSuccess=false;
		HashMap<Integer, BSPTreeNode> sceneTree=new HashMap<Integer, BSPTreeNode>();
		for(int i=1; i<=pnet.getMaxLevel(); i++){
			Vector<JSOSubNet> layer=new Vector<JSOSubNet>();
			for(JSOSubNet snet: pnet.getAllSubNets()){
				if(snet.getLevel()==i){
					if(snet.getIsVisible()){
						layer.add(snet);
					} else {
						snet.setDynamicOffset(JoglVectord3.ZERO);
					}
				}
			}
			if(layer.size()>1){
				//There is something to work with! Resolve the layer
				boolean built=false;
				int loopCount=0;
				// Each pass pushes overlapping pedestals further apart before retrying the split,
				// for at most 10 attempts; the last tree is stored even when every attempt failed.
				while(!built && loopCount<10){
					FixLayer(layer);
					BSPTree xtree=new BSPTree();
					built=xtree.Build(layer);
					sceneTree.put(i, xtree.root);
					loopCount++;
				}
				if(!built){
					System.out.println("Failed to split set!");
				}else{
					bBuildSuccess=true;
				}
			} else if(layer.size()==1){
				// A lone subnet needs no separation, so its offset is reset and its tree is built
				// without checking the result.
				layer.firstElement().setDynamicOffset(JoglVectord3.ZERO);
				BSPTree xtree=new BSPTree();
				xtree.Build(layer);
				sceneTree.put(i, xtree.root);
			}
		}

		//Join them all into a single tree, topmost to bottommost
		BSPTreeNode xtree=new BSPTreeNode();
		xtree.leafs=new Vector<JSOSubNet>();
		xtree.leafs.add(pnet.getRootSubNet());
		sceneTree.put(0, xtree);
		
		//We have a scene tree, now combine them
		BSPTree finaltree=new BSPTree();
		BSPTreeNode lastnode=sceneTree.get(0);
		BSPTreeNode finalnode=new BSPTreeNode();
		// Each level that has a tree becomes the back child of a new node whose front child is
		// everything above it; levels with no tree are skipped and add no node.
		for(int i=1; i<=pnet.getMaxLevel(); i++){
			BSPTreeNode mynode=sceneTree.get(i);
			if(mynode!=null){
				finalnode.front=lastnode;
				finalnode.back=mynode;
				// The splitting plane faces down Y at the depth of the level above, for example at
				// level 3 the distance is -2 times the Y of subnetOffset.
				finalnode.plx=new BSPPlane(new JoglVectord3(0,-1,0), (i-1)*JSOSubNet.subnetOffset.getY() * -1);
				lastnode=finalnode;
				finalnode=new BSPTreeNode();
			}
		}
		finaltree.root=lastnode;
		
		
		mytree=finaltree;
		pnet.setBSPTree(mytree);
		// When no level had two or more visible subnets, the flag stays set and the tree is
		// rebuilt on every frame.
		if(bBuildSuccess){
			bUpdateLayers=false;
		}
	}

	/**
	 * Visits every ordered pair, so each overlapping pair is pushed twice per call, with each push
	 * moving both nets apart by half the current overlap.
	 */
	private void FixLayer(Vector<JSOSubNet> snets){
		for(int i=0; i<snets.size(); i++){
			for(int j=0; j<snets.size(); j++){
				if(i!=j){
					double spacing=5.0;
					JSOSubNet netA=snets.get(i);
					JSOSubNet netB=snets.get(j);
					
					JoglVectord4 netARect=netA.ped.getPedestalMaxRect();
					JoglVectord4 netBRect=netB.ped.getPedestalMaxRect();
					
					// The rect is read as centre (X, Y) with half-extents (Z, W), widened on every
					// side by the spacing.
					double aleft=(netARect.getX()-netARect.getZ() - spacing);
					double aright=(netARect.getX()+netARect.getZ() + spacing);
					double atop=(netARect.getY()-netARect.getW() - spacing);
					double abottom=(netARect.getY()+netARect.getW() + spacing);
					
					double bleft=(netBRect.getX()-netBRect.getZ() - spacing);
					double bright=(netBRect.getX()+netBRect.getZ() + spacing);
					double btop=(netBRect.getY()-netBRect.getW() - spacing);
					double bbottom=(netBRect.getY()+netBRect.getW() + spacing);
					
					boolean bOverlapX=(aright>bleft && aleft<bright);
					boolean bOverlapY=(abottom>btop && atop<bbottom);
					if(bOverlapX && bOverlapY){
						//The pedestals actually overlap
						double ovx=Math.min(aright-bleft, bright-aleft);
						double ovy=Math.min(abottom-btop, bbottom-atop);
						
						JoglVectord3 netAOrigin=netA.getParentNet().relativeToAbsolute(netA.getOrigin());
						JoglVectord3 netBOrigin=netB.getParentNet().relativeToAbsolute(netB.getOrigin());
						
						double dx=netAOrigin.getX()-netBOrigin.getX();
						// The layout plane uses the origin's X and Z, so the rect's Y maps to
						// scene Z and moves are written to Z below.
						double dy=netAOrigin.getZ()-netBOrigin.getZ();
						
						// Identical X positions are broken by pair order so the two nets still
						// move in opposite directions.
						double dirX=(dx!=0) ? dx/Math.abs(dx) : (i<j ? 1 : -1);
						double dirY=dy/Math.abs(dy);

						JoglVectord3 moveA=new JoglVectord3(0, 0, 0);
						JoglVectord3 moveB=new JoglVectord3(0, 0, 0);
						double overlapfactor=0.5;
						if(dy==0){
							//This means that X should get all of the movement
							double move=dirX*ovx*overlapfactor;
							moveA=new JoglVectord3(move, 0, 0);
							moveB=new JoglVectord3(-move, 0, 0);
						} else if(dx==0){
							//This means that Y should get all of the movement
							double move=dirY*ovy*overlapfactor;
							moveA=new JoglVectord3(0,0, move);
							moveB=new JoglVectord3(0,0, -move);
						} else if(Math.abs(dx)>Math.abs(dy)){
							//This means that X should get all of the movement
							double move=dirX*ovx*overlapfactor;
							moveA=new JoglVectord3(move, 0, 0);
							moveB=new JoglVectord3(-move, 0, 0);
						} else {
							//This means that Y should get all of the movement
							double move=dirY*ovy*overlapfactor;
							moveA=new JoglVectord3(0,0, move);
							moveB=new JoglVectord3(0,0, -move);
						}
						
						netA.setDynamicOffset(JoglVectord3.Add(netA.getDynamicOffset(), moveA));
						netB.setDynamicOffset(JoglVectord3.Add(netB.getDynamicOffset(), moveB));
					}
					
				}
			}
		} 
	}
}
