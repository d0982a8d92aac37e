/*
 * Draws a rectangular outline as four solid quads, one per edge, with one color for the whole
 * outline. The setters only store values and set dirty flags. Nothing touches OpenGL until
 * DrawObject runs. That call builds the vertex array on first use, gets or creates the shared
 * colored shader, and then uploads only the positions or colors whose flags are set before
 * drawing. IsInside gives a hit test, and it reports a hit only when touching has been turned on.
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

public class JoglGuiColoredFrame extends JoglGuiObject
{
  /**
   * One material shared by every frame, so each draw call sets its alpha again before using it.
   */
  private static MaterialGuiColoredRect matCR = new MaterialGuiColoredRect();
  
  /**
   * Alpha starts at 1, so a new frame is drawn fully opaque (black) until a color is set.
   */
  private float colorR = 0.0f, colorG = 0.0f, colorB = 0.0f, colorA = 1.0f;
  private JoglScreenRect rect = new JoglScreenRect( 0.0f,0.0f,1.0f,1.0f );
  /**
   * Thickness of the vertical edges (lineWidth) and of the horizontal edges (lineHeight), in the
   * same units as the rect.
   */
  private float lineWidth = 0.01f, lineHeight = 0.01f;
  private boolean bCanTouch = false;
  /**
   * Dirty flags that are read and cleared only inside DrawObject, so changes made while hidden or
   * fully transparent wait for the next real draw.
   */
  private boolean bUpdateVerts = false;
  private boolean bUpdateColors = false;

  public boolean  getCanTouch() {return bCanTouch;}
  public void     setCanTouch( boolean b ) {bCanTouch = b;}

  /**
   * Keeps the current alpha and changes only the RGB part.
   */
  public void setColor( float r, float g, float b )
  {
    colorR = r;
    colorG = g;
    colorB = b;

    bUpdateColors = true;
  }
  public void setColor( float r, float g, float b, float a )
  {
    colorR = r;
    colorG = g;
    colorB = b;
    colorA = a;

    bUpdateColors = true;
  }
  /**
   * Like the three-float form, this leaves alpha unchanged.
   */
  public void setColor( JoglVectord3 v )
  {
    colorR = (float) v.getX();
    colorG = (float) v.getY();
    colorB = (float) v.getZ();

    bUpdateColors = true;
  }
  /**
   * Component 3 of the vector is taken as alpha.
   */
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
    // A new rect object is made, so the geometry is rebuilt from scratch on the next draw.
    rect = new JoglScreenRect( x,y,w,h );

    bUpdateVerts = true;
  }
  public void setRect( JoglVectord4 v )
  {
    rect = new JoglScreenRect(v);

    bUpdateVerts = true;
  }
  /**
   * Changes only thickness, but the edge quads depend on it, so the vertex buffer has to be
   * rebuilt.
   */
  public void setLine( float lw, float lh )
  {
    lineWidth = lw;
    lineHeight = lh;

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
   * A frame that cannot be touched never reports a hit, even when the point lies on it.
   */
  public boolean IsInside( float x, float y )
  {
    if( bCanTouch )
      if( rect.IsInside(x, y) )
        return true;
    return false;
  }

  // One quad per edge: left, top, right, bottom. Edge thickness grows inwards,
  // so its direction depends on the sign of the rect's height.
  private Vector<JoglVectord3> GenerateGeometry()
  {
    // Sixteen vertices in four groups of four, matching GL_QUADS. The left and right strips run
    // the full height and overlap the corners of the top and bottom strips. For example, with top
    // 0.8 and lineHeight 0.01, the top strip spans 0.8 to 0.81 when height is negative and 0.8 to
    // 0.79 otherwise.
    Vector<JoglVectord3> lst = new Vector();

    if( rect.getHeight() < 0.0f )
    {
      lst.add( new JoglVectord3( rect.getLeft(), rect.getTop(),    0.0 ) );
      lst.add( new JoglVectord3( rect.getLeft() + lineWidth, rect.getTop(),    0.0 ) );
      lst.add( new JoglVectord3( rect.getLeft() + lineWidth, rect.getBottom(), 0.0 ) );
      lst.add( new JoglVectord3( rect.getLeft(),             rect.getBottom(), 0.0 ) );

      lst.add( new JoglVectord3( rect.getLeft(), rect.getTop(),            0.0 ) );
      lst.add( new JoglVectord3( rect.getRight(), rect.getTop(),           0.0 ) );
      lst.add( new JoglVectord3( rect.getRight(), rect.getTop() + lineHeight, 0.0 ) );
      lst.add( new JoglVectord3( rect.getLeft(),  rect.getTop() + lineHeight, 0.0 ) );

      lst.add( new JoglVectord3( rect.getRight() - lineWidth, rect.getTop(),   0.0 ) );
      lst.add( new JoglVectord3( rect.getRight(),             rect.getTop(),   0.0 ) );
      lst.add( new JoglVectord3( rect.getRight(),             rect.getBottom(),0.0 ) );
      lst.add( new JoglVectord3( rect.getRight() - lineWidth, rect.getBottom(),0.0 ) );

      lst.add( new JoglVectord3( rect.getLeft(),  rect.getBottom(),             0.0 ) );
      lst.add( new JoglVectord3( rect.getRight(), rect.getBottom(),             0.0 ) );
      lst.add( new JoglVectord3( rect.getRight(), rect.getBottom() - lineHeight,0.0 ) );
      lst.add( new JoglVectord3( rect.getLeft(),  rect.getBottom() - lineHeight,0.0 ) );
    }
    else
    {
      lst.add( new JoglVectord3( rect.getLeft(), rect.getTop(),    0.0 ) );
      lst.add( new JoglVectord3( rect.getLeft() + lineWidth, rect.getTop(),    0.0 ) );
      lst.add( new JoglVectord3( rect.getLeft() + lineWidth, rect.getBottom(), 0.0 ) );
      lst.add( new JoglVectord3( rect.getLeft(),             rect.getBottom(), 0.0 ) );

      lst.add( new JoglVectord3( rect.getLeft(),  rect.getTop(),    0.0 ) );
      lst.add( new JoglVectord3( rect.getRight(), rect.getTop(),    0.0 ) );
      lst.add( new JoglVectord3( rect.getRight(), rect.getTop() - lineHeight, 0.0 ) );
      lst.add( new JoglVectord3( rect.getLeft(),  rect.getTop() - lineHeight, 0.0 ) );

      lst.add( new JoglVectord3( rect.getRight() - lineWidth, rect.getTop(),   0.0 ) );
      lst.add( new JoglVectord3( rect.getRight(),             rect.getTop(),   0.0 ) );
      lst.add( new JoglVectord3( rect.getRight(),             rect.getBottom(),0.0 ) );
      lst.add( new JoglVectord3( rect.getRight() - lineWidth, rect.getBottom(),0.0 ) );

      lst.add( new JoglVectord3( rect.getLeft(),  rect.getBottom(),             0.0 ) );
      lst.add( new JoglVectord3( rect.getRight(), rect.getBottom(),             0.0 ) );
      lst.add( new JoglVectord3( rect.getRight(), rect.getBottom() + lineHeight,0.0 ) );
      lst.add( new JoglVectord3( rect.getLeft(),  rect.getBottom() + lineHeight,0.0 ) );
    }

    return lst;
  }

  private Vector<JoglVectord4> GenerateColors()
  {
    // The list must hold exactly one color per vertex, so it has to stay at sixteen entries to
    // match GenerateGeometry. The same color object is added each time.
    Vector<JoglVectord4> lst = new Vector();
    JoglVectord4 color;

    color = new JoglVectord4(colorR,colorG,colorB,colorA);
    lst.add( color );
    lst.add( color );
    lst.add( color );
    lst.add( color );
    lst.add( color );
    lst.add( color );
    lst.add( color );
    lst.add( color );
    lst.add( color );
    lst.add( color );
    lst.add( color );
    lst.add( color );
    lst.add( color );
    lst.add( color );
    lst.add( color );
    lst.add( color );

    return lst;
  }

  public JoglColoredMesh CreateMesh()
  {
    // The index count follows the actual vertex count, which is 16 here.
    JoglColoredMesh jcm = new JoglColoredMesh(GL2.GL_QUADS);
    jcm.setVerts( GenerateGeometry() );
    jcm.setColors( GenerateColors() );
    jcm.setIndexBuffer( JoglMeshIndexBuffer.GenerateIndicesQuad(jcm.getNumVerts()) );

    return jcm;
  }

  private IMeshDrawer vao = null;
  /**
   * Static, so every frame instance draws through one shader, which is also stored in the resource
   * manager under a shared key.
   */
  private static JoglShader shad = null;

  public void DrawObject( GraphicsPipeline pipe )
  {
    if( bVisible )
    {
      // A frame with zero or negative alpha is skipped completely, including the lazy creation of
      // the buffers and the shader.
      if( colorA > 0.0f )
      {
        pipe.PushPipelineState( matCR );

        // This must come after the push, because the shared material carries the alpha of
        // whichever frame set it last.
        matCR.DrawAlpha( colorA );

        if( vao == null )
        {
          vao = new VAODrawer();
          vao.LoadMesh( pipe, CreateMesh() );
          // The new mesh already holds the current rect and color, so any pending updates are
          // dropped to avoid uploading the same data again.
          bUpdateVerts = false;
          bUpdateColors = false;
        }
        // Another object may already have registered the shader under this key. In that case it is
        // reused rather than compiled again.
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

        // Attribute slot 0 holds positions and slot 1 holds colors, matching the order used when
        // the mesh was loaded.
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

        // Bind and Unbind wrap the draw, and PopPipelineState undoes the PushPipelineState above,
        // in reverse order.
        shad.Bind( pipe );

        vao.Draw( pipe );

        shad.Unbind( pipe );

        pipe.PopPipelineState( matCR );
      }
    }
  }

}
