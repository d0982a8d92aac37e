// Stand-in for the process-mining host framework: tells a visualisation that the host closed its view.
package org.ralvovik.framework.plugin;

public interface ProMCanceller {

	boolean isCancelled();
}
