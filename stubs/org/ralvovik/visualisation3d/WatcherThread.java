// Stand-in for the 3D engine: watches the host's canceller and stops the panel once the host has
// closed the visualisation.
package org.ralvovik.visualisation3d;

import org.ralvovik.framework.plugin.ProMCanceller;

public class WatcherThread extends Thread {
	private final JoglPanel panel;
	private final ProMCanceller canceller;

	public WatcherThread(JoglPanel panel, ProMCanceller canceller) {
		this.panel = panel;
		this.canceller = canceller;
		setDaemon(true);
	}

	public void run() {
		try {
			while (!canceller.isCancelled())
				Thread.sleep(500);
		} catch (InterruptedException e) {
			return;
		}
		panel.Stop();
	}
}
