// Stand-in for the process-mining host framework: the one implementation of the plug-in contexts; all share the global context's registry and workspace.
package org.ralvovik.contexts.uitopia;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.deckfour.uitopia.api.event.TaskListener.InteractionResult;
import org.ralvovik.framework.connections.ConnectionManager;
import org.ralvovik.framework.connections.impl.AbstractConnection;
import org.ralvovik.framework.plugin.GlobalContext;
import org.ralvovik.framework.plugin.PluginManager;
import org.ralvovik.framework.plugin.ProMFuture;
import org.ralvovik.framework.plugin.Progress;
import org.ralvovik.framework.providedobjects.ProvidedObjectManager;

public class HostPluginContext implements UIPluginContext {

	private final GlobalContext global;
	private final HostPluginContext parent;
	private final String label;
	private final Progress progress = new Progress();
	private final Map<Integer, ProMFuture> futures = new HashMap<Integer, ProMFuture>();

	public HostPluginContext(GlobalContext global, HostPluginContext parent, String label) {
		this.global = global;
		this.parent = parent;
		this.label = label;
	}

	@Override
	public void log(String message) {
		System.out.println("[" + label + "] " + message);
	}

	@Override
	public Progress getProgress() {
		return progress;
	}

	@Override
	public synchronized ProMFuture getFutureResult(int index) {
		if (!futures.containsKey(index)) {
			futures.put(index, new ProMFuture());
		}
		return futures.get(index);
	}

	@Override
	public void addConnection(AbstractConnection connection) {
		global.getConnectionManager().addConnection(connection);
	}

	@Override
	public ConnectionManager getConnectionManager() {
		return global.getConnectionManager();
	}

	@Override
	public ProvidedObjectManager getProvidedObjectManager() {
		return global.getProvidedObjectManager();
	}

	@Override
	public PluginManager getPluginManager() {
		return global.getPluginManager();
	}

	@Override
	public GlobalContext getGlobalContext() {
		return global;
	}

	/** A top-level context is its own parent. */
	@Override
	public HostPluginContext getParentContext() {
		return parent != null ? parent : this;
	}

	@Override
	public UIPluginContext createChildContext(String label) {
		return new HostPluginContext(global, this, label);
	}

	@Override
	public Executor getExecutor() {
		return global.getExecutor();
	}

	@Override
	public InteractionResult showConfiguration(String title, JComponent content) {
		int answer = JOptionPane.showConfirmDialog(global.getUI(), content, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		return answer == JOptionPane.OK_OPTION ? InteractionResult.CONTINUE : InteractionResult.CANCEL;
	}
}
