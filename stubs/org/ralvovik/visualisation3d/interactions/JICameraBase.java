// Stand-in for the 3D engine: base of the interactions that steer a camera.
package org.ralvovik.visualisation3d.interactions;

import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;

public class JICameraBase extends JoglInteraction {
	protected JoglCamera cam;

	public JICameraBase(JoglCamera camera) { cam = camera; }
	public JoglCamera getCamera() { return cam; }
}
