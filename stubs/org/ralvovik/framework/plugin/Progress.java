// Stand-in for the process-mining host framework: the progress bar of a running plug-in.
package org.ralvovik.framework.plugin;

public class Progress {

	private int maximum = 100;
	private int value;

	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getMaximum() {
		return maximum;
	}

	public int getValue() {
		return value;
	}
}
