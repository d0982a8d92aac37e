// Stand-in for the process-mining host framework: base of the import plug-ins: the host hands it a file.
package org.ralvovik.framework.abstractplugins;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.ralvovik.framework.plugin.PluginContext;

public abstract class AbstractImportPlugin {

	protected abstract Object importFromStream(PluginContext context, InputStream input, String filename,
			long fileSizeInBytes) throws Exception;

	public Object importFile(PluginContext context, File file) throws Exception {
		InputStream input = new FileInputStream(file);
		try {
			return importFromStream(context, input, file.getName(), file.length());
		} finally {
			input.close();
		}
	}
}
