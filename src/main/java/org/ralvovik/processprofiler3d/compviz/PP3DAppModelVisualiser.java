/*
 * Builds the 3D model view in a fixed order, and subclasses hook into that order. InitCamera runs
 * before InitScene, so cam already exists when the grid and AddCamera use it. InitScene creates
 * the data source and the net object, then calls the AddSceneObjects hook, then adds the GUI.
 * After that it adds the camera, layers, selection, mover, view manager, VR, export and options
 * manager, and finally calls the AddOptionsPanels hook. The protected fields are filled in that
 * same sequence, so a hook can rely only on fields assigned before its call; options, for example,
 * is still null during AddSceneObjects.
 */
package org.ralvovik.processprofiler3d.compviz;

import java.util.Arrays;
import java.util.Vector;

import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.processprofiler3d.compviz.jogl.FontFormat;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiLabel;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.IDropDownListener;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIDepthRangeCompressor;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIDropdownBox;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIExportPanel;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIGraphicsConfig;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JILayerManager;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIModelExport;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIMoveModelElement;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIOpenVR;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIOptionsPanel;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIOptionsPanelManager;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JISelectModelElement;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JISelection;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.JIViewManagerModel;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera.JICameraOrbit;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOGrid;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglModelScene;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCameraLensPerspective;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * The 3D model view: the net (with its subnets hidden above their transitions) on a grid, an orbit
 * camera over the net, selection, layout editing, the view keys, export and graphics options. The
 * performance view builds on it.
 */
public class PP3DAppModelVisualiser implements IPP3DApplication {
	protected final PetrinetGraph pnet;
	protected final GraphLayoutConnection layoutConn;
	/**
	 * Created in InitCamera and used by the grid, the orbit camera, export and the depth
	 * compressor.
	 */
	protected JoglCamera cam;
	protected JoglPanel panel;
	protected JoglScene scene;
	protected JoglInteractionManager iman;
	protected JSOGraphicalUserInterface gui;
	/**
	 * Both are built in InitScene, before any hook runs.
	 */
	protected PetriNetDataSource pnds;
	protected JSOPetriNet jn;
	/**
	 * Created just before AddOptionsPanels, which is the only hook that may add panels.
	 */
	protected JIOptionsPanelManager options;

	public PP3DAppModelVisualiser(PetrinetGraph pnet, GraphLayoutConnection layoutConn) {
		this.pnet = pnet;
		this.layoutConn = layoutConn;
	}

	@Override
	public JoglCamera InitCamera(JoglPanel panel) {
		cam = new JoglCamera();
		cam.setCameraLens(new JoglCameraLensPerspective(45, 1));
		return cam;
	}

	@Override
	public void InitScene(JoglPanel panel, JoglScene scene) {
		this.panel = panel;
		this.scene = scene;
		iman = panel.getInteractionManager();
		gui = new JSOGraphicalUserInterface();
		// The data source is rebuilt from pnet each time InitScene runs.
		pnds = new PetriNetDataSource(pnet);
		jn = new JSOPetriNet(panel, scene, pnds, layoutConn);
		scene.addSceneObject(jn);
		scene.addSceneObject(new JSOGrid(false, true, true, cam));
		// The hook runs after the net is in the scene, so subclass layers can use jn. It also runs
		// before the GUI object is added.
		AddSceneObjects();
		scene.addSceneObject(gui);

		// AddCamera reads the bounding box of jn's root subnet, so it must follow jn's
		// construction.
		AddCamera();
		JILayerManager layers = new JILayerManager(scene, jn);
		iman.addInteraction(layers);
		// The layer manager updates the scene once everything above, including the hook's objects,
		// has been added.
		layers.UpdateScene(scene);
		AddSelection();
		// JILayoutOptions looks this mover up by class through findInteraction, so it must stay
		// registered.
		iman.addInteraction(new JIMoveModelElement(panel, scene));
		AddViewManager();
		iman.addInteraction(new JIOpenVR(iman));
		iman.addInteraction(new JIModelExport(iman, cam, scene, gui));
		options = new JIOptionsPanelManager(iman, gui);
		iman.addInteraction(options);
		AddOptionsPanels();
	}

	/** Scene objects drawn with the net (none in the model view). */
	protected void AddSceneObjects() {
	}

	/** Orbit camera looking down on the centre of the net from a distance that shows all of it. */
	protected void AddCamera() {
		JoglAABB box = jn.getRootSubNet().getAABB();
		// The focus is the centre of the net's bounding box.
		JoglVectord3 focus = JoglVectord3.Multiply(JoglVectord3.Add(box.getMin(), box.getMax()), 0.5);
		// The extent is the larger of the X and Z spans, never below 100, so a tiny net is not
		// approached too closely.
		double extent = Math.max(Math.max(box.getMax().getX() - box.getMin().getX(), box.getMax().getZ() - box.getMin().getZ()), 100);
		// 22.5° is half of the lens's 45° field of view. Example: extent 200 gives 90 / tan 22.5°
		// ≈ 217.3.
		double dist = extent * 0.45 / Math.tan(Math.toRadians(22.5));
		JICameraOrbit orbit = new JICameraOrbit(cam);
		// The offset (0, 0.6d, 0.8d) has length exactly d, because 0.6² + 0.8² = 1. The camera
		// therefore looks down at about 36.9°.
		orbit.setCamFocus(focus, JoglVectord3.Add(focus, new JoglVectord3(0, dist * 0.6, dist * 0.8)));
		iman.addInteraction(orbit);
		iman.addInteraction(new JIDepthRangeCompressor(cam));
	}

	protected void AddSelection() {
		iman.addInteraction(new JISelectModelElement(iman, scene, gui, jn));
		iman.addInteraction(new JISelection(iman, scene, gui, jn));
	}

	protected void AddViewManager() {
		iman.addInteraction(new JIViewManagerModel(iman, (JoglModelScene) scene, gui));
	}

	protected void AddOptionsPanels() {
		options.AddPanel("Layout", new JILayoutOptions());
		options.AddPanel("Export", new JIExportPanel(iman, cam, scene, gui, null, null));
		options.AddPanel("Graphics", new JIGraphicsConfig(panel, scene, gui));
	}

	/**
	 * The model view's own options panel: one row switching layout editing (moving selected nodes
	 * and arc bend points with the left mouse button) on and off.
	 */
	private class JILayoutOptions extends JIOptionsPanel implements IDropDownListener {
		/**
		 * Set by Show and cleared by Hide; mouseClicked ignores clicks while it is false.
		 */
		private boolean bVisible = false;
		private JoglGuiLabel btnEditLayout;
		private final Vector<JoglGuiObject> controls = new Vector<JoglGuiObject>();
		private JIDropdownBox ddbox = null;

		JILayoutOptions() {
			super(PP3DAppModelVisualiser.this.gui);
		}

		@Override
		public boolean isVisible() {
			return bVisible;
		}

		@Override
		public void Show() {
			float aspect = (float) gui.getAspect();
			// The button sits to the left of x = 0.95, and the label takes an equal width just
			// left of the button.
			float w = 0.2f * (float) JoglGuiStyle.textScale, x = 0.95f - w;
			FontFormat ff = new FontFormat();
			ff.width = 0.03f / aspect * (float) JoglGuiStyle.textScale;
			ff.height = 0.03f * (float) JoglGuiStyle.textScale;
			ff.setColor(1, 1, 1);
			ff.align = FontFormat.ALIGN_RIGHT;
			// Cloned so the label keeps right alignment when ff is switched to left for the
			// button.
			JoglGuiLabel lbl = new JoglGuiLabel(ff.clone());
			lbl.setRect(x - w - 0.005f, 0.85f, w, 0.05f);
			lbl.setText("Edit Layout");
			lbl.setBackColor(JoglGuiStyle.transparentColor);
			ff.align = FontFormat.ALIGN_LEFT;
			btnEditLayout = new JoglGuiLabel(ff.clone());
			btnEditLayout.setCanTouch(true);
			btnEditLayout.setRect(x, 0.85f, w, 0.05f);
			btnEditLayout.setPadding(0.005f);
			// The text is read from the mover at every Show, so it always reflects the current
			// state.
			btnEditLayout.setText(Mover().IsEnabled() ? "Enabled" : "Disabled");
			btnEditLayout.setBackColor(JoglGuiStyle.backColor);
			for (JoglGuiLabel l : Arrays.asList(lbl, btnEditLayout)) {
				gui.AddGuiObject(l);
				controls.add(l);
			}
			bVisible = true;
		}

		@Override
		public void Hide() {
			for (JoglGuiObject o : controls)
				gui.RemoveGuiObject(o);
			controls.clear();
			bVisible = false;
		}

		private JIMoveModelElement Mover() {
			return (JIMoveModelElement) iman.findInteraction(JIMoveModelElement.class);
		}

		@Override
		public boolean mousePressed(JoglInputMouseEvent e) {
			// Returns true only over this panel's own controls, so presses elsewhere are left to
			// other interactions.
			return controls.contains(gui.GetObjectFromPos(e.getX(), e.getY()));
		}

		@Override
		public boolean mouseReleased(JoglInputMouseEvent e) {
			return controls.contains(gui.GetObjectFromPos(e.getX(), e.getY()));
		}

		@Override
		public boolean mouseClicked(JoglInputMouseEvent e) {
			// Only a click on the button opens the dropdown; anything else returns false.
			if (!bVisible || gui.GetObjectFromPos(e.getX(), e.getY()) != btnEditLayout)
				return false;
			ddbox = new JIDropdownBox(iman, gui, btnEditLayout, Arrays.asList("Enabled", "Disabled"));
			ddbox.addDropDownListener(this);
			// getRect holds x, y, width and height as set by setRect, so getZ is the button's
			// width and 0.05 is its height.
			ddbox.setPosition((float) btnEditLayout.getRect().getX(), (float) btnEditLayout.getRect().getY() + 0.05f);
			ddbox.setWidth((float) btnEditLayout.getRect().getZ());
			ddbox.setTextSize(0.03f);
			iman.addInteraction(ddbox);
			return true;
		}

		@Override
		public void OnDropDownSelected(JIDropdownBox ddb, String val) {
			// A null value leaves the mover as it was, but the dropdown is still removed and
			// disposed.
			if (val != null)
				Mover().Enable(val.equals("Enabled"));
			iman.removeInteraction(ddb);
			ddb.Dispose();
			ddbox = null;
			// Hide and Show rebuild the controls so the button text shows the new state.
			Hide();
			Show();
		}
	}
}
