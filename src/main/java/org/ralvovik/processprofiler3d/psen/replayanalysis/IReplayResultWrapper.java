/*
 * Gives indexed access to the steps of one replayed trace, with a step type and node per index,
 * plus reliability and numeric info.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis;

import java.util.Map;

import org.ralvovik.plugins.petrinet.replayresult.StepTypes;

public interface IReplayResultWrapper 
{
	public boolean isReliable();
	public Map<String, Double> getInfo();
	public int getStepCount();
	public StepTypes getStepType(int index);
	public Object getNodeInstance(int index);	
}
