package org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera;

import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * Glides the camera focus toward targetCamFocus at up to maxCamSpeed per frame, keeping direction
 * and distance fixed, then removes itself.
 */
public class JICameraInterpolator extends JoglInteraction{

	//data
	public JoglInteractionManager iman;
	public JoglCamera cam;
	
	private double minDy = 0;
	private double maxDy = 1.5697963267948967;
	private double camDx = 0;
	private double camDy = 0;
	
	private JoglVectord3 camFocus = new JoglVectord3(0,0,0);
	private JoglVectord3 camDir = new JoglVectord3(1,0,0);
	private double camDist = 500; 
	
	/**
	 * Scene units per frame; a jump of 25 units takes three frames: 10, 10, 5.
	 */
	private double maxCamSpeed = 10;
	
	private JoglVectord3 targetCamFocus = new JoglVectord3(0,0,0);
	
	/**
	 * Constructor initializes camera control
	 * @param camera Camera to animate
	 */
	public JICameraInterpolator(JoglInteractionManager iman, JoglCamera camera) {
		this.iman = iman;
		cam = camera;
	}
	
	public JoglVectord3 getCurrentFocus()
	{
		return camFocus;
	}
	
	public void setTargetCamFocus(JoglVectord3 focus)
	{
		targetCamFocus = focus;
	}
	
	/**
	 * initialize direct camera parameters by defining the current look at vector and current position
	 * @param focus
	 * @param pos
	 */
	public void initCamFocus(JoglVectord3 focus, JoglVectord3 pos) {
		
		JoglVectord3 dir = JoglVectord3.Subtract(focus,pos);
		JoglVectord3 dirN = JoglVectord3.Normal(dir);
		
		JoglVectord3 side = JoglVectord3.Normal(JoglVectord3.Cross(dirN, new JoglVectord3(0,1,0)));
		
		//y-axis is fixed
		
		camFocus = focus;
		camDist = dir.getMagnitude();
		double dotx = dirN.getY();
		double doty = side.getZ();
		camDy = -Math.asin(dotx);
		camDy = Math.max(minDy, Math.min(maxDy, camDy));
		if(side.getX()>0)
			camDx = -Math.asin(doty);
		else
			camDx = Math.PI + Math.asin(doty);
		
		//init camDir
		double tx = Math.sin(camDx) * Math.cos(camDy);
		double ty = Math.cos(camDx) * Math.cos(camDy);
		double tz = Math.sin(camDy);
		
		JoglVectord3 cp = new JoglVectord3(tx,tz,ty);
		cp = JoglVectord3.Normal(cp);
		camDir = cp;
		
		
		camFocus = focus;
		// Target equals focus after this overload, so UpdateScene removes the interpolator at the
		// next step.
		targetCamFocus = focus;
	}
	
	/**
	 * initialize direct camera parameters by focus, distance and orbit angles
	 * @param focus
	 * @param cDist
	 * @param cDx
	 * @param cDy
	 */
	public void initCamFocus(JoglVectord3 focus, double cDist, double cDx, double cDy) {
		
		camFocus = focus;
		camDist = cDist;
		camDx = cDx;
		camDy = cDy;
		
		//init camDir
		double tx = Math.sin(camDx) * Math.cos(camDy);
		double ty = Math.cos(camDx) * Math.cos(camDy);
		double tz = Math.sin(camDy);
		
		JoglVectord3 cp = new JoglVectord3(tx,tz,ty);
		cp = JoglVectord3.Normal(cp);
		camDir = cp;
		
		
		camFocus = focus;
	}
	
	public void setCamDist(double cdist)
	{
		camDist = cdist;
	}
	
	
	/**
	 * always animates while the interpolator is active
	 */
	public boolean ShouldAnimate() {
		return true;
	}

	/**
	 * move the camera focus towards the target focus, remove this interaction once there
	 * @param scene
	 */
	public void UpdateScene(JoglScene scene) {
		// Reference comparison: the last step, or a focus already at the target, assigns the target
		// itself to camFocus.
		if(camFocus!=targetCamFocus)
		{
			//do translation
			CameraOrbit();
		}
		else
		{
			iman.removeInteraction(this);
		}
	}

	private void CameraOrbit()
	{
		JoglVectord3 movedir = JoglVectord3.Subtract(targetCamFocus, camFocus);
		double tdist = movedir.getMagnitude();
		if(tdist>0)
		{
			movedir = JoglVectord3.Normal(movedir);
			// The final step is shortened to the remaining distance so the focus lands on the
			// target instead of overshooting.
			movedir = JoglVectord3.Multiply(movedir, Math.min(maxCamSpeed, tdist));
			camFocus = tdist<=maxCamSpeed ? targetCamFocus : JoglVectord3.Add(camFocus, movedir);
			
			JoglVectord3 cp = JoglVectord3.Multiply(camDir, camDist);
			cam.SetUpDir(new JoglVectord3(0,1,0));
			cam.SetPosition(JoglVectord3.Add(camFocus, cp));
			cam.SetLookAt(camFocus);
		}
		else
		{
			camFocus = targetCamFocus;
		}
	}
	
}
