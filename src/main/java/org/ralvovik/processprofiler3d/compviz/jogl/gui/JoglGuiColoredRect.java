/*
 * Draws a filled rectangle as a single colored quad. The setters and transform only store values
 * and mark positions or colors as dirty. DrawObject lazily builds a vertex array from CreateMesh,
 * gets or creates the shared colored shader, uploads any pending changes and draws. IsInside
 * hit-tests the rect when touching is enabled.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import java.util.Vector;

import com.jogamp.opengl.GL2;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglColoredMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialGuiColoredRect;
import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderPipelineDefaultColored;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;

public class JoglGuiColoredRect extends JoglGuiObject
{
  /**
   * Static and shared by every rect, so DrawObject resets its alpha on each call.
   */
  private static MaterialGuiColoredRect matCR = new MaterialGuiColoredRect();

  private float colorR = 0.0f, colorG = 0.0f, colorB = 0.0f, colorA = 1.0f;
  /**
   * Defaults to the rect at 0,0 with size 1,1, drawn opaque black.
   */
  private JoglScreenRect rect = new JoglScreenRect( 0.0f,0.0f,1.0f,1.0f );
  private boolean bCanTouch = false;
  private boolean bUpdateVerts = false;
  private boolean bUpdateColors = false;

  public boolean  getCanTouch() {return bCanTouch;}
  public void     setCanTouch( boolean b ) {bCanTouch = b;}

  public void setColor( float r, float g, float b )
  {
    colorR = r;
    colorG = g;
    colorB = b;

    bUpdateColors = true;
  }
  /**
   * Only this overload and the JoglVectord4 one change alpha. The others leave it as it was.
   */
  public void setColor( float r, float g, float b, float a )
  {
    colorR = r;
    colorG = g;
    colorB = b;
    colorA = a;

    bUpdateColors = true;
  }
  public void setColor( JoglVectord3 v )
  {
    colorR = (float) v.getX();
    colorG = (float) v.getY();
    colorB = (float) v.getZ();

    bUpdateColors = true;
  }
  public void setColor( JoglVectord4 v )
  {
    colorR = (float) v.getX();
    colorG = (float) v.getY();
    colorB = (float) v.getZ();
    colorA = (float) v.getValue(3);

    bUpdateColors = true;
  }

  public JoglVectord4 getRect()
  {
    return rect.getRect();
  }

  public void setRect( float x, float y, float w, float h )
  {
    rect = new JoglScreenRect( x,y,w,h );

    bUpdateVerts = true;
  }
  public void setRect( JoglVectord4 v )
  {
    rect = new JoglScreenRect(v);

    bUpdateVerts = true;
  }

  /**
   * Changes the existing rect in place instead of replacing it, so the vertices must be rebuilt on
   * the next draw.
   */
  public void transform( JoglVectord4 v )
  {
    rect.transform(v);

    bUpdateVerts = true;
  }

  private void updateVAOVerts( GraphicsPipeline pipe )
  {
    if( vao != null )
      vao.UpdateDataBufferJV3( pipe, 0, GenerateGeometry() );
  }
  private void updateVAOColors( GraphicsPipeline pipe )
  {
    if( vao != null )
      vao.UpdateDataBufferJV4( pipe, 1, GenerateColors() );
  }

  /**
   * Returns false whenever touching is off, whatever the coordinates.
   */
  public boolean IsInside( float x, float y )
  {
    if( bCanTouch )
      if( rect.IsInside(x, y) )
        return true;
    return false;
  }

  /**
   * Four corners in the order left-top, right-top, right-bottom, left-bottom, forming one GL_QUADS
   * quad.
   */
  private Vector<JoglVectord3> GenerateGeometry()
  {
    Vector<JoglVectord3> lst = new Vector();

    lst.add( new JoglVectord3( rect.getLeft(),  rect.getTop(),    0.0 ) );
    lst.add( new JoglVectord3( rect.getRight(), rect.getTop(),    0.0 ) );
    lst.add( new JoglVectord3( rect.getRight(), rect.getBottom(), 0.0 ) );
    lst.add( new JoglVectord3( rect.getLeft(),  rect.getBottom(), 0.0 ) );

    return lst;
  }

  /**
   * One color per vertex. The count of four must match GenerateGeometry.
   */
  private Vector<JoglVectord4> GenerateColors()
  {
    Vector<JoglVectord4> lst = new Vector();
    JoglVectord4 color;

    color = new JoglVectord4(colorR,colorG,colorB,colorA);
    lst.add( color );
    lst.add( color );
    lst.add( color );
    lst.add( color );

    return lst;
  }

  /**
   * The mesh holds the current geometry and color at the time of the call, and the index buffer is
   * sized from its 4 vertices.
   */
  public JoglColoredMesh CreateMesh()
  {
    JoglColoredMesh jcm = new JoglColoredMesh(GL2.GL_QUADS);
    jcm.setVerts( GenerateGeometry() );
    jcm.setColors( GenerateColors() );
    jcm.setIndexBuffer( JoglMeshIndexBuffer.GenerateIndicesQuad(jcm.getNumVerts()) );

    return jcm;
  }

  private IMeshDrawer vao = null;
  /**
   * Looked up or created on the first draw of any rect, then reused by every instance.
   */
  private static JoglShader shad = null;

  public void DrawObject( GraphicsPipeline pipe )
  {
    if( bVisible )
    {
      // Zero or negative alpha skips the whole draw, so dirty flags stay set until a visible draw
      // happens.
      if( colorA > 0.0f )
      {
        pipe.PushPipelineState( matCR );

        matCR.DrawAlpha( colorA );

        // The freshly loaded mesh already reflects every setter, so both pending flags are
        // cleared.
        if( vao == null )
        {
          vao = new VAODrawer();
          vao.LoadMesh( pipe, CreateMesh() );
          bUpdateVerts = false;
          bUpdateColors = false;
        }
        // The shader is taken from the resource manager when another object has already registered
        // it. Otherwise it is created and registered.
        if( shad == null )
        {
          if( JoglResourceManager.HasResource("PipelineDefaultColoredShader") )
          {
            shad = (JoglShader)JoglResourceManager.GetResource("PipelineDefaultColoredShader");
          }
          else
          {
            shad = new JoglShaderPipelineDefaultColored();
            shad.Create( pipe );
            JoglResourceManager.AddResource("PipelineDefaultColoredShader",shad);
          }
        }

        // Vertex updates go to buffer slot 0 and color updates to slot 1, and each flag is cleared
        // once its upload is done.
        if( bUpdateVerts )
        {
          updateVAOVerts( pipe );
          bUpdateVerts = false;
        }
        if( bUpdateColors )
        {
          updateVAOColors( pipe );
          bUpdateColors = false;
        }

        shad.Bind( pipe );

        vao.Draw( pipe );

        shad.Unbind( pipe );

        pipe.PopPipelineState( matCR );
      }
    }
  }

}
