/*
 * Loads the native library through JNA on the first call and caches the proxy in a static field,
 * so the libPath passed on later calls is ignored.
 */
package org.ralvovik.processprofiler3d.compviz.vr.jna;

import com.sun.jna.Native;

public class OpenVRInteropImpl {

	private static OpenVRInterop instance = null;

	public static OpenVRInterop getOpenVRInteropInstance(String libPath) {
		if (instance == null) {
			instance = (OpenVRInterop) Native.loadLibrary(libPath, OpenVRInterop.class);
		}
		return instance;
	}

}
