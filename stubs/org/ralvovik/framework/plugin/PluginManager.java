// Stand-in for the process-mining host framework: finds the plug-ins on the class path: a method with @Plugin is one plug-in; a class with @Plugin is one
// plug-in whose entry methods are its @PluginVariant methods (for an importer, the inherited file entry).
package org.ralvovik.framework.plugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.framework.plugin.annotations.PluginVariant;

public class PluginManager {

	private static final String PREFIX = "org/ralvovik/";
	private List<PluginDescriptor> plugins;

	public synchronized Collection<PluginDescriptor> getAllPlugins(boolean mustBeUserVisible) {
		if (plugins == null) {
			plugins = new ArrayList<PluginDescriptor>();
			for (String name : classNames()) {
				try {
					describe(Class.forName(name, false, getClass().getClassLoader()));
				} catch (Throwable e) {
					// a class that cannot be loaded holds no plug-in
				}
			}
			Collections.sort(plugins, new Comparator<PluginDescriptor>() {
				public int compare(PluginDescriptor a, PluginDescriptor b) {
					return a.getName().compareTo(b.getName());
				}
			});
		}
		List<PluginDescriptor> result = new ArrayList<PluginDescriptor>();
		for (PluginDescriptor pd : plugins) {
			if (!mustBeUserVisible || pd.getAnnotation().userAccessible()) {
				result.add(pd);
			}
		}
		return result;
	}

	private void describe(Class<?> type) {
		List<Method> variants = new ArrayList<Method>();
		for (Method m : type.getDeclaredMethods()) {
			Plugin p = m.getAnnotation(Plugin.class);
			if (p != null) {
				plugins.add(new PluginDescriptor(p, type, Collections.singletonList(m)));
			} else if (m.isAnnotationPresent(PluginVariant.class)) {
				variants.add(m);
			}
		}
		Plugin p = type.getAnnotation(Plugin.class);
		if (p == null) {
			return;
		}
		for (Method m : type.getMethods()) {
			if (m.getName().equals("importFile") && m.getDeclaringClass() != type) {
				variants.add(m);
			}
		}
		Collections.sort(variants, new Comparator<Method>() {
			public int compare(Method a, Method b) {
				return a.getName().compareTo(b.getName());
			}
		});
		if (!variants.isEmpty()) {
			plugins.add(new PluginDescriptor(p, type, variants));
		}
	}

	private static List<String> classNames() {
		List<String> names = new ArrayList<String>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File f = new File(entry);
			try {
				if (f.isDirectory()) {
					addNames(names, f, "");
				} else if (f.getName().endsWith(".jar")) {
					JarFile jar = new JarFile(f);
					try {
						for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
							addName(names, e.nextElement().getName());
						}
					} finally {
						jar.close();
					}
				}
			} catch (IOException e) {
				// unreadable class path entry
			}
		}
		return names;
	}

	/** The files below a class path folder, by their paths relative to it. */
	private static void addNames(List<String> names, File dir, String path) {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				addNames(names, f, path + f.getName() + "/");
			} else {
				addName(names, path + f.getName());
			}
		}
	}

	private static void addName(List<String> names, String path) {
		if (path.startsWith(PREFIX) && path.endsWith(".class") && !path.contains("$")) {
			names.add(path.substring(0, path.length() - 6).replace('/', '.'));
		}
	}
}
