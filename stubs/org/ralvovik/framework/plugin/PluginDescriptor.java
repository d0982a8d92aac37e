// Stand-in for the process-mining host framework: one plug-in as the host knows it: its name and its entry methods.
package org.ralvovik.framework.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.ralvovik.contexts.uitopia.annotations.Visualizer;
import org.ralvovik.framework.plugin.annotations.Plugin;

public class PluginDescriptor {

	private final Plugin plugin;
	private final Class<?> type;
	private final List<Method> methods;

	PluginDescriptor(Plugin plugin, Class<?> type, List<Method> methods) {
		this.plugin = plugin;
		this.type = type;
		this.methods = methods;
	}

	public String getName() {
		return plugin.name();
	}

	public Plugin getAnnotation() {
		return plugin;
	}

	public Class<?> getPluginClass() {
		return type;
	}

	public boolean isVisualizer() {
		return type.isAnnotationPresent(Visualizer.class) || methods.get(0).isAnnotationPresent(Visualizer.class);
	}

	public int getNumberOfMethods() {
		return methods.size();
	}

	/** The parameter types of an entry method, the context left out. */
	public List<Class<?>> getParameterTypes(int methodIndex) {
		Class<?>[] types = methods.get(methodIndex).getParameterTypes();
		return new ArrayList<Class<?>>(Arrays.asList(types).subList(1, types.length));
	}

	/** Starts an entry method on its own thread. */
	public PluginExecutionResult invoke(int methodIndex, PluginContext context, Object... args) {
		Method m = methods.get(methodIndex);
		Object[] all = new Object[args.length + 1];
		all[0] = context;
		System.arraycopy(args, 0, all, 1, args.length);
		FutureTask<Object> task = new FutureTask<Object>(new Callable<Object>() {
			public Object call() throws Exception {
				m.setAccessible(true);
				Object target = Modifier.isStatic(m.getModifiers()) ? null : type.getDeclaredConstructor().newInstance();
				try {
					return m.invoke(target, all);
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
				}
			}
		});
		Thread thread = new Thread(task, getName());
		thread.setDaemon(true);
		thread.start();
		return new PluginExecutionResult(task, plugin.returnTypes().length);
	}
}
