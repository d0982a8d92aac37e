/*
 * Exports the current model scene to files on key presses: OBJ geometry with a companion MTL
 * material library, an SVG rendering from the current camera, and a CSV listing of the root net's
 * places, transitions and edge points. A second key takes a PNG, high-quality or cube-map
 * screenshot through the interaction manager. All outputs share one base path, and each step adds
 * its own extension. UpdateScene caches the GUI width and height, which the high-quality
 * screenshot later uses as its size. Each key action sets bUpdateScene so that those cached sizes
 * are refreshed on the next update.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;
import java.util.prefs.Preferences;

import org.ralvovik.processprofiler3d.compviz.jogl.input.PP3DKeyBindings;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdge;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnPlace;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglModelScene;
import org.ralvovik.processprofiler3d.compviz.utils.JoglCubeMapCapture;
import org.ralvovik.processprofiler3d.psen.fileio.obj.MTLWriter;
import org.ralvovik.processprofiler3d.psen.fileio.obj.OBJObject;
import org.ralvovik.processprofiler3d.psen.fileio.obj.OBJObjectWriter;
import org.ralvovik.processprofiler3d.psen.fileio.obj.OBJWriter;
import org.ralvovik.processprofiler3d.psen.fileio.obj.SVGSceneRenderer;
import org.ralvovik.processprofiler3d.psen.fileio.obj.SceneExporter;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;
import org.ralvovik.visualisation3d.utils.JoglScreenshotCaptureHQ;

public class JIModelExport extends JoglInteraction {

	
	/**
	 * Receives the screenshot requests built in TakeScreenshot.
	 */
	private JoglInteractionManager iman;
	/**
	 * Camera whose view the SVG rendering reproduces.
	 */
	private JoglCamera cam;
	/**
	 * Read by both the OBJ/SVG export and the CSV export; the CSV step casts it to JoglModelScene.
	 */
	private JoglScene scene=null;
	private JSOGraphicalUserInterface gui;
	/**
	 * Must equal one of the three strings tested in TakeScreenshot exactly; any other value makes
	 * the screenshot key do nothing.
	 */
	public static String screenshotType = "Screenshot";
	/**
	 * Static, so every instance shares it. Each constructor resets it, then replaces it with the
	 * stored preference. The export steps append ".obj", ".mtl", ".svg", ".csv" or ".png" to it.
	 */
	public static String exportFilePath = "C:/Lab/Export/test";

	//scene state
	private boolean bUpdateScene = false;	
	/**
	 * Cached by UpdateScene from the GUI; only the width and height are read elsewhere in this
	 * class.
	 */
	private float lastAspect = 1.0f;
	private int lastWidth = 1;
	private int lastHeight = 1;
	
	/**
	 * Reassigns the shared static export path, so creating a new instance also changes the path
	 * for existing ones.
	 */
	public JIModelExport(JoglInteractionManager iman, JoglCamera cam, JoglScene s,JSOGraphicalUserInterface gui){

		this.iman = iman;
		this.gui = gui;
		this.cam = cam;
		scene = s;
		exportFilePath = "C:/Lab/Export/test";
		// Reads the path from the preference node of JIExportPanel's package under "BaseFilePath",
		// falling back to the value just assigned when no preference is stored.
		Preferences prefs = Preferences.userNodeForPackage(JIExportPanel.class);
		exportFilePath = prefs.get("BaseFilePath", exportFilePath);
	}
	
	/**
	 * True only between a key action and the following UpdateScene call.
	 */
	public boolean ShouldAnimate(){
		return bUpdateScene;
	}
	
	/**
	 * Stores the current GUI size so a later high-quality screenshot has dimensions, then clears
	 * the animate request.
	 */
	public void UpdateScene(JoglScene scene){
		float aspect = (float)gui.getAspect();
		lastAspect = aspect; 
		lastWidth  = (int)gui.getWidth();
		lastHeight = (int)gui.getHeight();
		bUpdateScene = false;
	}
	
	@Override
	public boolean keyPressed(JoglInputKeyEvent evt){
		
		// Order matters: the OBJ and MTL files are opened first, scene objects are collected into
		// oow and closed, the SVG is rendered from that collected list, and only then are the
		// objects written into the OBJ file.
		if (evt.getKeyCode() == PP3DKeyBindings.TakeScreenshotSVG){
			String objFilePath = exportFilePath + ".obj";
			String mtlFilePath = exportFilePath + ".mtl";
			OBJWriter out = new OBJWriter();
			MTLWriter outmtl = new MTLWriter();
			out.Open(objFilePath);		
			outmtl.Open(mtlFilePath);
			// Only the file name is referenced, so the OBJ finds its MTL library when both sit in
			// the same directory.
			out.WriteMtlLib(new File(mtlFilePath).getName());
			exportBaseMaterials(outmtl);
			OBJObjectWriter oow = new OBJObjectWriter();
			SceneExporter.Export(oow, scene);
			oow.Close();
			// Works on oow's objects, so it must come after SceneExporter.Export has filled oow.
			SVGSceneRenderer.RenderSceneToSVGFile(exportFilePath + ".svg", cam, gui, oow);
			for(OBJObject oo:oow.objList){
				out.WriteNewObject(oo);
			}
			out.Close();
			outmtl.Close();
			try {
				// A failure while writing the CSV is only printed; the OBJ, MTL and SVG files have
				// already been written at this point.
				ExportModelCSV();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bUpdateScene = true;
		}

		if (evt.getKeyCode() == PP3DKeyBindings.TakeScreenshot){
			TakeScreenshot();
			bUpdateScene = true;
		}
		// Always returns false, whichever key is handled.
		return false;
	}
	
	private void TakeScreenshot(){
		if (screenshotType.equals("Screenshot")){
			iman.Screenshot(exportFilePath + ".png");
		}else if (screenshotType.equals("Screenshot - HQ")){
			// Uses the size cached by the last UpdateScene; before the first update this is 1 by
			// 1.
			iman.Screenshot(new JoglScreenshotCaptureHQ(exportFilePath + ".png",lastWidth*1,lastHeight*1,16));
		}else if (screenshotType.equals("Cubemap")){
			// Receives the base path without an extension.
			iman.Screenshot(new JoglCubeMapCapture(exportFilePath));
		}
	}
	
	/**
	 * Each material starts with WriteNewMaterial followed by its properties. All use specular
	 * power 0 and black emissive colour, and ambient, diffuse and specular all take the material's
	 * colour. ModelPedestal differs from ModelElementWhite only in dissolve 0.3 and illumination
	 * model 9.
	 */
	private void exportBaseMaterials(MTLWriter outmtl){
		outmtl.WriteNewMaterial("ModelElementBlack");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(0,0,0);	
		outmtl.WriteDiffuseColor(0,0,0);	
		outmtl.WriteSpecularColor(0,0,0);		
		outmtl.WriteEmissiveColor(0,0,0);		
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);

		outmtl.WriteNewMaterial("ModelElementWhite");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(1,1,1);	
		outmtl.WriteDiffuseColor(1,1,1);	
		outmtl.WriteSpecularColor(1,1,1);		
		outmtl.WriteEmissiveColor(0,0,0);		
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);
		
		outmtl.WriteNewMaterial("ModelPedestal");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(1,1,1);	
		outmtl.WriteDiffuseColor(1,1,1);	
		outmtl.WriteSpecularColor(1,1,1);		
		outmtl.WriteEmissiveColor(0,0,0);		
		outmtl.WriteTransparencyDissolve(0.3);
		outmtl.WriteIlluminationModel(9);

		outmtl.WriteNewMaterial("CohortWhite");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(1,1,1);	
		outmtl.WriteDiffuseColor(1,1,1);	
		outmtl.WriteSpecularColor(1,1,1);		
		outmtl.WriteEmissiveColor(0,0,0);		
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);

		outmtl.WriteNewMaterial("CohortBlack");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(0,0,0);	
		outmtl.WriteDiffuseColor(0,0,0);	
		outmtl.WriteSpecularColor(0,0,0);		
		outmtl.WriteEmissiveColor(0,0,0);		
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);

		outmtl.WriteNewMaterial("CohortRed");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(1,0,0);	
		outmtl.WriteDiffuseColor(1,0,0);	
		outmtl.WriteSpecularColor(1,0,0);		
		outmtl.WriteEmissiveColor(0,0,0);		
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);

		outmtl.WriteNewMaterial("CohortGreen");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(0,1,0);	
		outmtl.WriteDiffuseColor(0,1,0);	
		outmtl.WriteSpecularColor(0,1,0);		
		outmtl.WriteEmissiveColor(0,0,0);		
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);

		outmtl.WriteNewMaterial("CohortBlue");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(0,0,1);	
		outmtl.WriteDiffuseColor(0,0,1);	
		outmtl.WriteSpecularColor(0,0,1);		
		outmtl.WriteEmissiveColor(0,0,0);		
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);
	
		outmtl.WriteNewMaterial("CohortYellow");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(1,1,0);	
		outmtl.WriteDiffuseColor(1,1,0);	
		outmtl.WriteSpecularColor(1,1,0);		
		outmtl.WriteEmissiveColor(0,0,0);		
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);

		outmtl.WriteNewMaterial("CohortCyan");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(0,1,1);	
		outmtl.WriteDiffuseColor(0,1,1);	
		outmtl.WriteSpecularColor(0,1,1);		
		outmtl.WriteEmissiveColor(0,0,0);		
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);
		
		outmtl.WriteNewMaterial("CohortMagenta");
		outmtl.WriteSpecularPower(0);
		outmtl.WriteAmbientColor(1,0,1);	
		outmtl.WriteDiffuseColor(1,0,1);	
		outmtl.WriteSpecularColor(1,0,1);		
		outmtl.WriteEmissiveColor(0,0,0);		
		outmtl.WriteTransparencyDissolve(1.0);
		outmtl.WriteIlluminationModel(0);
		
	
		
	}
	
	/**
	 * Writes one row per exported element with columns index, node-type code, label and
	 * ground-plane position. The codes are 1 for visible transitions, 2 for invisible ones, 3 for
	 * places, 4 for edges and 5 for edge points.
	 */
	public void ExportModelCSV() throws IOException{
		String filePath = exportFilePath + ".csv";
		
		FileOutputStream fos = new FileOutputStream(filePath);
		// Existing file content is replaced, and the text is encoded as UTF-8.
		Writer out = new OutputStreamWriter(fos, "UTF8");
		//write file header
		out.write(",NodeType,Label,xPos,yPos\r\n");
		// Running row index, starting at 1. Every written row increments it, edge points included.
		// Example: a place, then an edge with two points, gives rows 1, 2, 3 and 4.
		int i = 1;
		// Throws ClassCastException when the scene is not a JoglModelScene.
		JoglModelScene jms = (JoglModelScene)scene;
		Vector<JoglSceneObject> lst = jms.getPetriNet().getRootSubNet().getElements();
		// Only elements of the root subnet are listed; elements of any other type are skipped
		// without using an index.
		for(JoglSceneObject jso: lst){
			
			if (jso instanceof JSOPnTransition){
				JSOPnTransition t = (JSOPnTransition)jso;

				//write transitions
				if (t.orgTransition.isInvisible()){
					// Y is dropped because the model lies in the X/Z plane, so zPos is written in
					// the yPos column.
					out.write(""+i+","+2+","+t.getLabel()+","+t.getPosition().getX()+","+t.getPosition().getZ()+"\r\n");
				}else{
					out.write(""+i+","+1+","+t.getLabel()+","+t.getPosition().getX()+","+t.getPosition().getZ()+"\r\n");
				}
				i++;
				continue;
			}
			if (jso instanceof JSOPnPlace){
				JSOPnPlace t = (JSOPnPlace)jso;
				
				//write places
				out.write(""+i+","+3+","+t.orgPlace.getLabel()+","+t.getPosition().getX()+","+t.getPosition().getZ()+"\r\n");
				i++;
				continue;
			}
			if (jso instanceof JSOPnEdge){
				JSOPnEdge t = (JSOPnEdge)jso;
				
				//write edges
				out.write(""+i+","+4+","+"Edge"+","+0+","+0+"\r\n");				
				i++;
				for(JoglVectord3 v:t.getPoints()){
					
					//write edge points
					out.write(""+i+","+5+","+"EdgePoint"+","+v.getX()+","+v.getZ()+"\r\n");
					i++;
				}
				continue;
			}
		}
		// Closing the writer also flushes it and closes the underlying stream.
		out.close();
		
	}
	
}
