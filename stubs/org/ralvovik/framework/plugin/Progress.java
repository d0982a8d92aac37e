// Stand-in for the process-mining host framework: the progress bar of a running plug-in; this host shows none.
package org.ralvovik.framework.plugin;

public class Progress {

	public void setMaximum(int maximum) {
	}

	public void setValue(int value) {
	}
}
