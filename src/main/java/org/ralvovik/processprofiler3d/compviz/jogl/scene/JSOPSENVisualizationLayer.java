package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisGroup;
import org.ralvovik.processprofiler3d.psen.fileio.obj.OBJWriter;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;
import org.ralvovik.visualisation3d.settings.JoglGraphicsSettings;

//for visualizing the petri net and statistical data
public class JSOPSENVisualizationLayer
	extends JoglSceneObject //capable of visualizing a JSOSubNet
{
	public JoglScene					scene;

	public JSOSubNet					snet;								//the data source
	public JSOCohortColorManager		cohortColors			= null;

	public JoglInteractionManager		iman					= null;		//user input

	public JoglGraphicsSettings			gSettings				= null;

	/**
	 * Every visual group built by BuildScene; viselements is always a subset drawn and exported.
	 */
	public Vector<JSODataVisGroup>		elements;
	/**
	 * Both lists are created in the constructor and are never null afterwards.
	 */
	public Vector<JSODataVisGroup>		viselements;						//the elements that need to be drawn, based on visibility
	protected JoglAABB					boundingBox				= null;

	public JSOSubNet getSubNet()
	{
		return this.snet;
	}

	public JoglAABB getAABB()
	{
		return this.boundingBox;
	}

	public int getElementCount()
	{
		return this.elements.size();
	}

	public JSOPSENVisualizationLayer(JoglScene scene, JSOSubNet snet, JSOCohortColorManager jccm, JoglPanel p)
	{
		this.scene = scene;
		this.snet = snet;
		this.cohortColors = jccm;
		// The panel supplies input handling and graphics settings, so p must not be null.
		this.iman = p.getInteractionManager();
		this.gSettings = p.getGraphicsSettings();

		this.elements = new Vector<JSODataVisGroup>();
		this.viselements = new Vector<JSODataVisGroup>();
	}

	/**
	 * Subclasses rebuild elements from the data here; this base layer builds nothing.
	 */
	public void BuildScene()
	{

	}

	@Override
	public void DrawObject(GraphicsPipeline pipe)
	{
	}

	//add all visual elements to the obj export
	public void Export(OBJWriter out)
	{
		for (int i = 0; i < viselements.size(); i++)
		{
			JSODataVisGroup group = viselements.get(i);//these are only the groups that are selected and no sub groups
			group.Export(this.snet, out);
		}
	}

	public void Dispose()
	{

	}

}
