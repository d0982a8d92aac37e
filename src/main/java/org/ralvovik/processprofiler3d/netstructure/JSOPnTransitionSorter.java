package org.ralvovik.processprofiler3d.netstructure;

import java.util.Comparator;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.visualisation3d.maths.JoglVectord2;

/**
 * Orders a subnet's transitions along the main direction of its layout (the longer side), the
 * layout's reading direction first, then across it: the tour order of the demo camera.
 */
public class JSOPnTransitionSorter implements Comparator<JSOPnTransition> {
	/**
	 * This is fixed at construction. Later changes to the layout size do not affect the order.
	 */
	private final boolean bAlongX;

	public JSOPnTransitionSorter(JSOSubNet snet) {
		JoglVectord2 size = snet.GetPetrinetSize();
		// A square layout counts as running along x.
		bAlongX = size.getX() >= size.getY();
	}

	@Override
	public int compare(JSOPnTransition a, JSOPnTransition b) {
		// Scene x is the negated layout x.
		double ax = -a.getPosition().getX(), bx = -b.getPosition().getX();
		double az = a.getPosition().getZ(), bz = b.getPosition().getZ();
		int c = bAlongX ? Double.compare(ax, bx) : Double.compare(az, bz);
		// Ties on the main axis fall back to the other axis. Two transitions at the same position
		// compare equal.
		return c != 0 ? c : bAlongX ? Double.compare(az, bz) : Double.compare(ax, bx);
	}
}
