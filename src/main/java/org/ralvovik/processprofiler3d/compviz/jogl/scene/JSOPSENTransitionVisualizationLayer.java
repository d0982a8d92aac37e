/*
 * Builds, filters and draws the data-visualisation groups for the transitions of a subnet.
 * BuildScene disposes the old groups and drawer, then passes the current maps, scale modes,
 * colours and settings to the chosen visualization method, which fills elements through this
 * layer. DeterminVisibleElements copies into viselements the groups whose parentRef matches a
 * selected transition, or all groups when nothing is selected. DrawObject draws only viselements:
 * through one VAO holding the combined mesh when CreateQuadMesh or CreateTriMesh has produced
 * vertices, otherwise group by group. Scale-mode changes and subnet layout changes both trigger a
 * full rebuild.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import com.jogamp.opengl.GL2;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.TransitionDataMapDouble;
import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglColoredMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.JoglSelection;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIPSENSelectModelElement;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisGroup;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisGroupBarChartBase;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisTriangleGroup;
import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderBarTest;
import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderTrajectory;
import org.ralvovik.processprofiler3d.compviz.methods.TransitionDataVisualisationMethodCollection;
import org.ralvovik.processprofiler3d.compviz.methods.TransitionDataVisualizationMethod;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

//PSEN data visualisation for transitions
//the visual groups are built by the selected transition visualization method
public class JSOPSENTransitionVisualizationLayer
	extends JSOPSENVisualizationLayer
	implements JSOSubNet.ISubNetLayoutListener
{
	/**
	 * Defaults to TDVM_None because the constructor runs BuildScene before SetVisualization can
	 * supply a method.
	 */
	private TransitionDataVisualizationMethod	transitionVisMethod	= TransitionDataVisualisationMethodCollection.TDVM_None;

	/**
	 * Both maps stay null until SetVisualization and reach the method only through
	 * getDataPipeline.
	 */
	private TransitionDataMapDouble				map1				= null;
	private TransitionDataMapDouble				map2				= null;

	/**
	 * The setters compare these with String.equals, so a rebuild runs only when the text actually
	 * differs.
	 */
	private String								scaleMode1			= "Linear";
	private String								scaleMode2			= "Linear";
	/**
	 * Only the exact value "Stripes" selects the stripes shader, and any other text uses the
	 * trajectory shader. Changing it does not rebuild; it takes effect on the next DrawObject.
	 */
	public String								doubleCodeMode		= "None";			//mode for showing 2 elements per unit (None, Stripes)

	/**
	 * Created lazily in DrawObject from mymesh because loading needs the pipeline. BuildScene
	 * disposes it and sets it to null so the next draw uploads the current mesh.
	 */
	private IMeshDrawer							vao					= null;
	private JoglShader							shad				= null;				//the shader applied to visual elements

	/**
	 * Each shader is created once on the first draw and then reused; DrawObject only switches
	 * which one shad points to.
	 */
	private JoglShader	shadDCNone		= null;
	private JoglShader	shadDCStripes	= null;

	/**
	 * A null value makes DrawObject fall back to drawing each visible group separately.
	 */
	private JoglColoredMesh	mymesh	= null;

	public String getScaleMode1()
	{
		return this.scaleMode1;
	}

	public void setScaleMode1(String mode)
	{
		// mode must be non-null, since equals is called on it.
		if (!mode.equals(this.scaleMode1))
		{
			this.scaleMode1 = mode;
			BuildScene();
		}
	}

	public String getScaleMode2()
	{
		return this.scaleMode2;
	}

	public void setScaleMode2(String mode)
	{
		if (!mode.equals(this.scaleMode2))
		{
			this.scaleMode2 = mode;
			BuildScene();
		}
	}

	//currently returns an empty list of transitions
	public Vector<JSOPnTransition> getNetElements()
	{
		Vector<JSOPnTransition> lst = new Vector<JSOPnTransition>();
		return lst;
	}

	/**
	 * Only stores the values. BuildScene must run afterwards before the new method and maps show.
	 */
	public void SetVisualization(TransitionDataVisualizationMethod mode, TransitionDataMapDouble m1,
			TransitionDataMapDouble m2)
	{
		this.transitionVisMethod = mode;
		this.map1 = m1;
		this.map2 = m2;
	}

	//Process Petri Nets with Stochasic Extension - subnet visualizer
	public JSOPSENTransitionVisualizationLayer(JoglInteractionManager iman, JoglScene scene, JSOSubNet snet,
			JSOCohortColorManager jccm, JoglPanel p)
	{
		// The super constructor creates elements and viselements, which BuildScene iterates and
		// clears.
		super(scene, snet, jccm, p);
		BuildScene(); //generate from data

		// Registers for layout changes so that OnLayoutChanged rebuilds the groups.
		snet.layoutListeners.add(this);
	}

	private VisualisationDataPipeline getDataPipeline()
	{
		// A fresh pipeline is built on each call, so the method sees the settings current at build
		// time.
		VisualisationDataPipeline tdp = new VisualisationDataPipeline();
		tdp.gSettings = gSettings;
		tdp.map1 = map1;
		tdp.map2 = map2;
		tdp.cohortColors = cohortColors;
		tdp.scaleMode1 = this.scaleMode1;
		tdp.scaleMode2 = this.scaleMode2;
		return tdp;
	}

	@Override
	public void BuildScene()
	{
		//clear previous build
		for (JSODataVisGroup vg : elements) //visual group
		{
			// Only triangle groups and bar-chart groups are disposed. Groups of any other type are
			// removed by the clear below without disposal.
			if (vg instanceof JSODataVisTriangleGroup)
			{
				JSODataVisTriangleGroup dvbc = (JSODataVisTriangleGroup)vg;
				dvbc.Dispose();
			}
			else if (vg instanceof JSODataVisGroupBarChartBase)
			{
				JSODataVisGroupBarChartBase dvbc = (JSODataVisGroupBarChartBase)vg;
				dvbc.Dispose();
			}
		}
		elements.clear();
		// Resetting the state forces the next DeterminVisibleElements call to refill viselements,
		// even with an unchanged selection, because elements has just been replaced.
		this.lastSelectionState = -1;

		if (vao != null)
		{
			vao.Dispose();
			vao = null;
		}

		VisualisationDataPipeline tdp = this.getDataPipeline();
		// The method receives this layer so it can add groups to elements.
		this.transitionVisMethod.VisualizeData(this, tdp);
	}

	//merge elements to get a combined mesh
	public void CreateQuadMesh()
	{
		JoglColoredMesh jcm = new JoglColoredMesh(GL2.GL_QUADS);
		for (JSODataVisGroup vg : elements) //visual group
		{
			if (vg instanceof JSODataVisGroupBarChartBase)
			{
				JSODataVisGroupBarChartBase barG = (JSODataVisGroupBarChartBase)vg;
				barG.LoadMesh(jcm);
			}
		}
		// With no vertices, mymesh becomes null and drawing falls back to separate groups.
		if (jcm.getNumVerts() > 0)
		{
			jcm.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesQuad(jcm.getNumVerts())); //set the indices
			mymesh = jcm;
		}
		else
		{
			mymesh = null;
		}
	}

	//merge triangle groups to get a combined mesh
	public void CreateTriMesh()
	{
		JoglColoredMesh jcm = new JoglColoredMesh(GL2.GL_QUADS);
		for (JSODataVisGroup vg : elements) //visual group
		{
			if (vg instanceof JSODataVisTriangleGroup)
			{

				JSODataVisTriangleGroup triG = (JSODataVisTriangleGroup)vg;
				triG.LoadMesh(jcm);
			}
		}
		if (jcm.getNumVerts() > 0)
		{
			jcm.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesTri(jcm.getNumVerts())); //set the indices
			mymesh = jcm;
		}
		else
		{
			mymesh = null;
		}
	}

	/**
	 * Holds the selection state last used to fill viselements; -1 means it must be recomputed.
	 */
	private long	lastSelectionState	= -1;

	public boolean HasVisibleElements()
	{
		boolean bHasVisibleElements = false;
		// Checks viselements, not elements, so the result reflects the last
		// DeterminVisibleElements call.
		for (JSODataVisGroup group : viselements)
		{
			if (!group.isEmpty())
			{
				bHasVisibleElements = true;
				break;
			}
		}
		return bHasVisibleElements;
	}

	//Find only the elements that need to be visualized according to the selection
	//used for improving performance
	public void DeterminVisibleElements(JoglScene scene)
	{
		JIPSENSelectModelElement sme = (JIPSENSelectModelElement)iman
				.findInteraction(JIPSENSelectModelElement.class);
		JoglSelection selection = sme.getSelection();
        
		//changes when the selection changes
		long newSelectionState = selection.getSelectionState();
		// Returns early when the selection state is unchanged, which avoids rebuilding the list on
		// every frame.
		if (newSelectionState == this.lastSelectionState)
		{
			return;
		}
		this.lastSelectionState = newSelectionState;

		//clear
		viselements.clear();

		if (selection.isEmpty())
		{
			// An empty selection shows every group.
			viselements.addAll(elements);
		}
		else
		{
			//convert elements to string ref
			Vector<String> selectedRefs = new Vector<String>();
			for (JoglSceneObject jso : selection.getElements())
			{
				if (jso instanceof JSOPnTransition)
				{
					// Only selected transitions count, and they are matched by local ID text
					// against each group's parentRef. If the selection holds only other objects,
					// nothing is visible.
					String ref = ((JSOPnTransition)jso).orgTransition.getLocalID().toString();
					selectedRefs.add(ref);
				}
			}

			//test which elements need to be visualized
			for (int i = 0; i < elements.size(); i++)
			{
				JSODataVisGroup group = elements.get(i);
				if (selectedRefs.contains(group.parentRef))
				{
					viselements.add(group);
				}
			}
		}
	}

	@Override
	public void DrawObject(GraphicsPipeline pipe)
	{

		//faster model with mesh
		if (vao == null && mymesh != null)
		{
			vao = new VAODrawer();
			vao.LoadMesh(pipe, mymesh);
		}

		if (shadDCNone == null)
		{
			shadDCNone = new JoglShaderTrajectory();
			shadDCNone.Create(pipe);
		}
		if (shadDCStripes == null)
		{
			shadDCStripes = new JoglShaderBarTest();
			shadDCStripes.Create(pipe);
		}

		if (doubleCodeMode.equals("Stripes"))
		{
			this.shad = this.shadDCStripes;
		}
		else
		{
			this.shad = this.shadDCNone;
		}

		// The shader and VAO are bound once, and every visible group draws its own range from that
		// shared buffer.
		if (vao != null)
		{
			shad.Bind(pipe);
			vao.Bind(pipe);
			for (JSODataVisGroup vg : viselements)
			{
				if (vg instanceof JSODataVisTriangleGroup)
				{
					JSODataVisTriangleGroup triG = (JSODataVisTriangleGroup)vg;
					triG.DrawObjectFast(pipe, vao);
				}
				else if (vg instanceof JSODataVisGroupBarChartBase)
				{

					JSODataVisGroupBarChartBase barG = (JSODataVisGroupBarChartBase)vg;
					barG.DrawObjectFast(pipe, vao);
				}
			}
			vao.Unbind(pipe);
			shad.Unbind(pipe);
		}
		else
		{
			//no combined mesh, draw each group on its own
			for (int i = 0; i < viselements.size(); i++)
			{
				JSODataVisGroup group = viselements.get(i);//these are only the groups that are selected and no sub groups
				group.DrawObject(pipe);
			}
		}
	}

	public void DrawTop(GraphicsPipeline pipe, boolean bMasked)
	{
		// Everything is drawn in the top pass; DrawBottom draws nothing.
		DrawObject(pipe);
	}

	public void DrawBottom(GraphicsPipeline pipe, boolean bMasked)
	{
	}

	/**
	 * A layout change can move transitions, so every group is regenerated.
	 */
	@Override
	public void OnLayoutChanged(JSOSubNet snet)
	{
		//rebuild
		this.BuildScene();
	}
}
