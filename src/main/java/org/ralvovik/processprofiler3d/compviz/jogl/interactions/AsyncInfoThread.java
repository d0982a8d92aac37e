/*
 * Base for background info threads, holding the panel to fill, a done flag and an abort flag.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

public class AsyncInfoThread extends Thread {
	protected JIPSENBaseInfo baseInfo = null;
	public boolean bProcessingDone = false;
	public boolean bAbort = false;
	
	public AsyncInfoThread(JIPSENBaseInfo baseInfo){
		this.baseInfo = baseInfo;
	}
}
