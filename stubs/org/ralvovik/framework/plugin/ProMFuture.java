// Stand-in for the process-mining host framework: one output slot of a running plug-in, with its label; a plug-in cancels it to give no output.
package org.ralvovik.framework.plugin;

public class ProMFuture {

	private String label;
	private volatile boolean cancelled;

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		return true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
