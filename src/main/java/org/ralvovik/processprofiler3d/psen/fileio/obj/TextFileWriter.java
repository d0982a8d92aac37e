package org.ralvovik.processprofiler3d.psen.fileio.obj;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Line writer of the OBJ and MTL writers. A file that cannot be opened is reported once and
 * nothing is written to it.
 */
class TextFileWriter {
	/**
	 * Null until Open succeeds and after Close; Write then does nothing.
	 */
	private Writer out;

	public void Open(String path) {
		try {
			out = new OutputStreamWriter(new FileOutputStream(path), "UTF8");
		} catch (IOException e) {
			System.err.println("Cannot write " + path + ": " + e.getMessage());
		}
	}

	public void Close() {
		try {
			if (out != null)
				out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A second Close does nothing.
		out = null;
	}

	/**
	 * Lines always end in "\n", whatever the platform.
	 */
	void Write(String line) {
		try {
			if (out != null)
				out.write(line + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
