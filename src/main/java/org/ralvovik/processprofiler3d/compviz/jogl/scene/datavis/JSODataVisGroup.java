/*
 * Groups the glyph scene objects drawn for one model element. DrawObject draws them in the order
 * they were added. Export writes only the triangle and magnet-line-base elements and skips any
 * other kind. The box is null here; subclasses that build geometry set it.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.psen.fileio.obj.OBJWriter;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * The data glyphs drawn for one model element; parentRef names the element (a transition's local id
 * or a transition pair id).
 */
public class JSODataVisGroup extends JoglSceneObject
{
	public String parentRef = "";
	protected Vector<JoglSceneObject> elements = new Vector<JoglSceneObject>();
	/**
	 * Null until a subclass computes it; getAABB and this class's updateAABB both return it
	 * unchanged.
	 */
	protected JoglAABB aabb = null;

	public void addElement(JoglSceneObject jso)
	{
		elements.add(jso);
	}

	public Vector<JoglSceneObject> getElements()
	{
		return elements;
	}

	public boolean isEmpty()
	{
		return elements.isEmpty();
	}

	@Override
	public JoglAABB getAABB()
	{
		return aabb;
	}

	public JoglAABB updateAABB()
	{
		return aabb;
	}

	@Override
	public void DrawObject(GraphicsPipeline pipe)
	{
		for (JoglSceneObject jso : elements)
		{
			jso.DrawObject(pipe);
		}
	}

	public void Export(JSOSubNet snet, OBJWriter out)
	{
		for (JoglSceneObject jso : elements)
		{
			// Elements of other types have no export path and are left out of the OBJ file.
			if (jso instanceof JSODataVisTriangle)
			{
				((JSODataVisTriangle) jso).Export(snet, out);
			}
			else if (jso instanceof JSODataVisMagnetLineBase)
			{
				((JSODataVisMagnetLineBase) jso).Export(snet, out);
			}
		}
	}
}
