// Stand-in for the host framework's widgets: a text field.
package org.ralvovik.framework.util.ui.widgets;

import javax.swing.JTextField;

public class ProMTextField extends JTextField {
}
