// Stand-in for the process-mining host framework: the outcome of a plug-in started through its descriptor.
package org.ralvovik.framework.plugin;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class PluginExecutionResult {

	private final FutureTask<Object> task;
	private final int outputs;

	PluginExecutionResult(FutureTask<Object> task, int outputs) {
		this.task = task;
		this.outputs = outputs;
	}

	/** Blocks until the plug-in has finished. */
	public void synchronize() throws InterruptedException, ExecutionException {
		task.get();
	}

	/** The plug-in's output in slot index: the returned array's entry for a plug-in with several outputs. */
	public Object getResult(int index) {
		try {
			Object result = task.get();
			return outputs > 1 && result instanceof Object[] ? ((Object[]) result)[index] : result;
		} catch (InterruptedException | ExecutionException e) {
			return null;
		}
	}
}
