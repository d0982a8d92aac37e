// Stand-in for the process-mining host framework: finds the plug-ins on the class path: a method with @Plugin is one plug-in; a class with @Plugin is one
// plug-in whose entry methods are its @PluginVariant methods (for an importer, the inherited file entry).
package org.ralvovik.framework.plugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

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
			plugins.sort(Comparator.comparing(PluginDescriptor::getName));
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
				plugins.add(new PluginDescriptor(p, type, List.of(m)));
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
		variants.sort(Comparator.comparing(Method::getName));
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
					try (Stream<Path> files = Files.walk(f.toPath())) {
						files.map(p -> f.toPath().relativize(p).toString().replace(File.separatorChar, '/'))
								.forEach(n -> addName(names, n));
					}
				} else if (f.getName().endsWith(".jar")) {
					try (JarFile jar = new JarFile(f)) {
						jar.stream().forEach(e -> addName(names, e.getName()));
					}
				}
			} catch (IOException e) {
				// unreadable class path entry
			}
		}
		return names;
	}

	private static void addName(List<String> names, String path) {
		if (path.startsWith(PREFIX) && path.endsWith(".class") && !path.contains("$")) {
			names.add(path.substring(0, path.length() - 6).replace('/', '.'));
		}
	}
}
