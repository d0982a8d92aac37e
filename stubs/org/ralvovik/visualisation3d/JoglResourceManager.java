// Stand-in for the 3D engine's resource manager: process-wide cache of named resources (shaders,
// textures, fonts).
package org.ralvovik.visualisation3d;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JoglResourceManager {
	private static final Map<String, Object> resources = new HashMap<String, Object>();

	public static synchronized void AddResource(String name, Object res) { resources.put(name, res); }
	public static synchronized Object GetResource(String name) { return resources.get(name); }
	public static synchronized boolean HasResource(String name) { return resources.containsKey(name); }
	public static synchronized Set<String> GetResourceNames() { return new HashSet<String>(resources.keySet()); }
}
