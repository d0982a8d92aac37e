package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglModelReplayScene;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglPSENVisualizationScene;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * Renders one subnet layer, choosing the component draw order from the camera height so that alpha
 * blending composites correctly.
 */
public class JSOSubNetStackRenderer {
		
	private JSOSubNet snet;
	private JSOGrid grid;
	private JSOPSENTransitionVisualizationLayer tvisx;
	private JSOPSENEdgeVisualizationLayer evisx;
	private JSOReplaya replaya = null;
	
	public JSOSubNetStackRenderer(JSOSubNet snet) {
	  this.snet = snet;
	}
	
	/**
	 * The visualizers and replay are re-read from the scene on every call; a scene that is neither
	 * scene type keeps whatever was fetched on an earlier call.
	 */
	public void DrawSubnet(GraphicsPipeline pipe, JoglScene scene){
		
		JoglCamera c = pipe.cam;
	  
		 this.snet.ped.UpdateGeometry(pipe);
		 int netLevel = this.snet.getLevel();
		 
		 if(scene instanceof JoglPSENVisualizationScene) {
		   this.tvisx = ((JoglPSENVisualizationScene) scene).getTransitionVisualizer(this.snet);
		   this.evisx = ((JoglPSENVisualizationScene) scene).getEdgeVisualizer(this.snet);
		   this.replaya = ((JoglPSENVisualizationScene) scene).getReplaya();
		 }
		 if(scene instanceof JoglModelReplayScene) {
	     this.replaya = ((JoglModelReplayScene) scene).getReplaya();
		 }
		 
	  // Everything until the Pop below is drawn in the subnet's local space; the Push and Pop must
	  // stay paired.
	  pipe.transform.Push();	    
		  JoglMatrixd4x4 transform = this.snet.getTransform();
		  pipe.transform.MultMatrix(transform); 
		  
      //draw the subnet mask first
      this.snet.DrawModelMask(pipe);
		  
		  if(this.tvisx != null) {
		    this.tvisx.DeterminVisibleElements(scene); 
		  }
		  if(this.evisx != null) {
		    this.evisx.DeterminVisibleElements(scene); 
		  }
		  
		  // Only level 0 looks up the grid, so sublayers never draw it.
		  if(netLevel == 0) {
		    this.grid = (JSOGrid)scene.findSceneObject(JSOGrid.class);
      }

		  // The camera at exactly the layer height counts as above.
		  boolean bCamAboveLayer = (c.GetPosition().getY() >= this.snet.getSubnetYPos());
		  
		  //draw order depends on whether the camera is above or below the layer
		  if(bCamAboveLayer){
		    DrawFromAbove(pipe, netLevel);
		  } else {
		    DrawFromBelow(pipe,netLevel);
		  }
		  
		  //if we are a sub net, we draw the ped display here
		  if(netLevel > 0) {
		    this.snet.ped.DrawColor(pipe);
		  }
		  //seen from above, the replay is drawn last
      if(bCamAboveLayer) {
        // From below, DrawFromBelow has already drawn the replay first, so it is skipped here to
        // avoid drawing it twice.
        if(replaya != null) {
          replaya.DrawObject(pipe, this.snet);    
        }
      }
		  
	  pipe.transform.Pop();
	}
	
	/**
	 * Draws the components in the order needed when seeing the layer from above.
	 * Alpha-blending order is determined by drawing order.
	 */
	private void DrawFromAbove(GraphicsPipeline pipe, int netLevel) {
	  if(this.evisx != null && this.evisx.HasVisibleElements()) { 
	    this.evisx.DrawBottom(pipe, true); 
	  }
	  //draw grid on lowest layer
    if(netLevel == 0 && this.grid != null) {
      this.grid.DrawGridWithParams(pipe, false, true, true);             
    }
	  this.snet.DrawModel(pipe);
	  if(this.tvisx != null && this.tvisx.HasVisibleElements()) { 
	    tvisx.DrawTop(pipe, false); 
	  }
	  if(this.evisx != null && this.evisx.HasVisibleElements()) { 
	    this.evisx.DrawTop(pipe, false); 
	  }
	}
	
	/**
	 * Draws the components in the order needed when seeing the layer from below.
	 * Alpha-blending order is determined by drawing order.
	 */
	private void DrawFromBelow(GraphicsPipeline pipe, int netLevel) {
	  // From below, the replay is drawn first, the reverse of the above case where it comes last.
	  if(replaya != null) {
	    replaya.DrawObject(pipe, this.snet);
	  }
    if(this.evisx != null && this.evisx.HasVisibleElements()) { 
      this.evisx.DrawTop(pipe, true); 
    }
    if(this.tvisx != null && this.tvisx.HasVisibleElements()) { 
      tvisx.DrawTop(pipe, true); 
    }
    this.snet.DrawModel(pipe); 
	  if(netLevel == 0 && this.grid != null) {
	    this.grid.DrawGridWithParams(pipe, false, true, true);
	  }
	  if(this.evisx != null && this.evisx.HasVisibleElements()) { 
	    this.evisx.DrawBottom(pipe, false); 
	  }
	}
	
	
}
