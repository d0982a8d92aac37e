// Stand-in for the host framework's widgets: message boxes.
package org.ralvovik.framework.util.ui.widgets.helper;

import javax.swing.JOptionPane;

public class ProMUIHelper {

	public static void showErrorMessage(String message, String title) {
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
	}
}
