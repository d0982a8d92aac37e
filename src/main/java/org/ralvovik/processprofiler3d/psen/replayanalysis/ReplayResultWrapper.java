/*
 * Adapts a SyncReplayResult to IReplayResultWrapper by forwarding each call. Step i pairs the i-th
 * entries of its step-type and node-instance lists.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis;

import java.util.Map;

import org.ralvovik.plugins.petrinet.replayresult.StepTypes;
import org.ralvovik.plugins.replayer.replayresult.SyncReplayResult;

public class ReplayResultWrapper implements IReplayResultWrapper 
{
	private SyncReplayResult syncRepRes;
	
	public ReplayResultWrapper(SyncReplayResult syncRepRes)
	{
		this.syncRepRes = syncRepRes;
	}
	
	public boolean isReliable() 
	{
		return syncRepRes.isReliable();
	}

	public Map<String, Double> getInfo() 
	{
		return syncRepRes.getInfo();
	}

	public int getStepCount() 
	{
		// The count comes from the step-type list, so getNodeInstance works only for indices that
		// the node-instance list also holds.
		return syncRepRes.getStepTypes().size();
	}

	public StepTypes getStepType(int i) 
	{
		return syncRepRes.getStepTypes().get(i);
	}

	public Object getNodeInstance(int i) 
	{
		return syncRepRes.getNodeInstance().get(i);
	}
}
