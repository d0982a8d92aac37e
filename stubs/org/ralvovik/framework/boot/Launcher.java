// Stand-in for the process-mining host program: its start. It imports the input files, keeps every object in a
// pool (.xes files through the XES reader of the event-log stand-in), runs each named plug-in with its parameters taken by type from the pool (newest first), adds the results
// to the pool and shows a component result, or what the visualiser of the same name makes of it, in a window.
//   Launcher [-o OUTPUT] FILE... -- "PLUG-IN NAME"...
package org.ralvovik.framework.boot;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.deckfour.xes.in.XesXmlParser;
import org.deckfour.xes.model.XLog;
import org.ralvovik.contexts.uitopia.HostPluginContext;
import org.ralvovik.contexts.uitopia.annotations.UIImportPlugin;
import org.ralvovik.framework.plugin.GlobalContext;
import org.ralvovik.framework.plugin.PluginDescriptor;
import org.ralvovik.framework.plugin.PluginExecutionResult;
import org.ralvovik.framework.plugin.ProMCanceller;

public class Launcher {

	private final GlobalContext global = new GlobalContext();
	private final HostPluginContext root = new HostPluginContext(global, null, "Host");
	/** The workspace: every imported object and every result, oldest first. */
	public final List<Object> pool = new ArrayList<Object>();
	/** The windows opened so far. */
	public final List<JFrame> windows = new ArrayList<JFrame>();
	private File output;
	private boolean[] viewClosed;

	public static void main(String[] args) throws Exception {
		Launcher launcher = new Launcher();
		System.out.println("Plug-ins:");
		for (PluginDescriptor pd : launcher.global.getPluginManager().getAllPlugins(false)) {
			System.out.println("  " + pd.getName() + (pd.isVisualizer() ? " (visualiser)" : ""));
		}
		int i = 0;
		for (; i < args.length && !args[i].equals("--"); i++) {
			if (args[i].equals("-o")) {
				launcher.setOutput(new File(args[++i]));
			} else {
				launcher.load(new File(args[i]));
			}
		}
		for (i++; i < args.length; i++) {
			launcher.run(args[i]);
		}
		if (launcher.windows.isEmpty()) {
			System.exit(0);
		}
	}

	public GlobalContext getGlobalContext() {
		return global;
	}

	/** The file that an export plug-in writes. */
	public void setOutput(File output) {
		this.output = output;
	}

	/** Imports a file through the import plug-in for its extension. */
	public Object load(File file) throws Exception {
		String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
		if (ext.equals("xes")) {
			InputStream in = new FileInputStream(file);
			try {
				XLog log = new XesXmlParser().parse(in).get(0);
				pool.add(log);
				global.getProvidedObjectManager().createProvidedObject(file.getName(), log, root);
				return log;
			} finally {
				in.close();
			}
		}
		for (PluginDescriptor pd : global.getPluginManager().getAllPlugins(false)) {
			UIImportPlugin ip = pd.getPluginClass().getAnnotation(UIImportPlugin.class);
			if (ip != null && Arrays.asList(ip.extensions()).contains(ext)) {
				List<Object> results = run(pd, new Object[] { file }, file.getName());
				return results.isEmpty() ? null : results.get(0);
			}
		}
		throw new IllegalArgumentException("No import plug-in for " + file);
	}

	/** Runs the plug-in of that name on the pool and shows its result; returns the results it added. */
	public List<Object> run(String name) throws Exception {
		PluginDescriptor plugin = null;
		for (PluginDescriptor pd : global.getPluginManager().getAllPlugins(false)) {
			if (pd.getName().equals(name) && (plugin == null || plugin.isVisualizer())) {
				plugin = pd;
			}
		}
		if (plugin == null) {
			throw new IllegalArgumentException("No plug-in named " + name);
		}
		List<Object> results = run(plugin, pool.toArray(), name);
		for (Object result : results) {
			show(name, result);
		}
		return results;
	}

	private void show(String name, Object result) throws Exception {
		if (result instanceof JComponent) {
			open(name, (JComponent) result, viewClosed);
			return;
		}
		for (PluginDescriptor pd : global.getPluginManager().getAllPlugins(false)) {
			if (pd.isVisualizer() && pd.getName().equals(name) && pd.getParameterTypes(0).get(0).isInstance(result)) {
				for (Object view : run(pd, new Object[] { result }, name)) {
					open(name, (JComponent) view, viewClosed);
				}
			}
		}
	}

	private void open(String title, JComponent view, boolean[] closed) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JFrame frame = new JFrame(title);
				frame.add(view);
				frame.setSize(1024, 768);
				frame.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosed(WindowEvent e) {
						closed[0] = true;
						windows.remove(frame);
						if (windows.isEmpty() && !Boolean.getBoolean("launcher.keepAlive")) {
							System.exit(0);
						}
					}
				});
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				windows.add(frame);
				frame.setVisible(true);
			}
		});
	}

	/**
	 * Runs the entry method whose parameters can all be taken from the candidates (newest first), the one with the
	 * most parameters; adds its results to the pool.
	 */
	private List<Object> run(PluginDescriptor plugin, Object[] candidates, String label) throws Exception {
		Object[] best = null;
		int method = -1;
		boolean[] cancelled = { false };
		viewClosed = cancelled;
		for (int m = 0; m < plugin.getNumberOfMethods(); m++) {
			List<Class<?>> types = plugin.getParameterTypes(m);
			Object[] args = new Object[types.size()];
			List<Object> used = new ArrayList<Object>();
			boolean complete = true;
			for (int p = 0; p < args.length; p++) {
				Class<?> type = types.get(p);
				for (int c = candidates.length - 1; c >= 0 && args[p] == null; c--) {
					if (type.isInstance(candidates[c]) && !used.contains(candidates[c])) {
						args[p] = candidates[c];
					}
				}
				if (type == ProMCanceller.class) {
					args[p] = new ProMCanceller() {
						public boolean isCancelled() {
							return cancelled[0];
						}
					};
				} else if (type == File.class && args[p] == null) {
					args[p] = output;
				}
				used.add(args[p]);
				complete &= args[p] != null;
			}
			if (complete && (best == null || args.length > best.length)) {
				best = args;
				method = m;
			}
		}
		if (best == null) {
			throw new IllegalArgumentException("The inputs do not fit " + plugin.getName());
		}
		HostPluginContext context = (HostPluginContext) root.createChildContext(label);
		String[] labels = plugin.getAnnotation().returnLabels();
		PluginExecutionResult per = plugin.invoke(method, context, best);
		try {
			per.synchronize();
		} catch (ExecutionException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
		List<Object> results = new ArrayList<Object>();
		if (context.getFutureResult(0).isCancelled()) {
			System.out.println(plugin.getName() + ": cancelled, no result");
			return results;
		}
		for (int r = 0; r < labels.length; r++) {
			Object result = per.getResult(r);
			if (result != null && !(result.getClass().isArray() && Array.getLength(result) == 0)) {
				String name = r == 0 && context.getFutureResult(0).getLabel() != null
						? context.getFutureResult(0).getLabel() : labels[r];
				global.getProvidedObjectManager().createProvidedObject(name, result, context);
				pool.add(result);
				results.add(result);
				System.out.println(plugin.getName() + ": " + name + " (" + result.getClass().getSimpleName() + ")");
			}
		}
		return results;
	}
}
