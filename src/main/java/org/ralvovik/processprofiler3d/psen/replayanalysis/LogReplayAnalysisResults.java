/*
 * Holds the replay collection and trace counts produced by one log replay analysis.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis;

public class LogReplayAnalysisResults {		
	
	public TraceReplayCollection trc = null;
	
	public int brokenTraces 		= 0;
	public int skippedTraces 		= 0;
	public int totalTraces 			= 0;
	public int totalTracesAnalysed 	= 0;
}
