// Stand-in for the 3D engine's GUI layer: the 2-D overlay scene object (minimal; completed with the
// GUI part of the engine stand-in).
package org.ralvovik.visualisation3d.scene;

import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JSOGraphicalUserInterface extends JoglSceneObject {
}
