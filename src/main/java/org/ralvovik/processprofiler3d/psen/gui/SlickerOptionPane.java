/*
 * Provides static helpers modelled on JOptionPane. The UIPluginContext variants build a
 * ProMMessageDialog and show it as an overlay through that context. showMessageDialogNonProM and
 * showInputDialog hand their arguments straight to the standard Swing JOptionPane dialogs.
 * Extending JOptionPane makes its message-type constants usable here without qualification.
 */
package org.ralvovik.processprofiler3d.psen.gui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.ralvovik.contexts.uitopia.UIPluginContext;

public class SlickerOptionPane extends JOptionPane{
	 public static void showMessageDialog(UIPluginContext context, String message, int messageType) {
			// Passes an empty title through the three-argument constructor, so this variant does
			// not get the "Warning:" title that ProMMessageDialog's two-argument constructor sets.
			ProMMessageDialog pmd = new ProMMessageDialog(message, "", messageType);
			pmd.ShowDialog(context);
	 }
	
	public static void showMessageDialog(UIPluginContext context, String message, String title, int messageType) {
			ProMMessageDialog pmd = new ProMMessageDialog(message, title, messageType);
			pmd.ShowDialog(context);
	 }
	
	public static void showMessageDialogNonProM(JComponent parentComponent, String message, String title, int messageType) {
		JOptionPane.showMessageDialog(parentComponent, message, title, messageType);
	 }
	
	public static void showErrorMessage(UIPluginContext context, String message, String title) {
			// Fixes the type to ERROR_MESSAGE, so the dialog shows the look-and-feel error icon.
			ProMMessageDialog pmd = new ProMMessageDialog(message, title, JOptionPane.ERROR_MESSAGE);
			pmd.ShowDialog(context);
	}
	
	public static Object showInputDialog(Component         parentComponent,
                                         Object              message,
                                         String               title,
                                             int              messageType,
                                             Icon                 icon,
                                             Object[]             selectionValues,
                                             Object               initialSelectionValue) {
		// Returns what JOptionPane returns: the chosen or typed value, or null when the user
		// cancels.
		return JOptionPane.showInputDialog(parentComponent, message, title, messageType, icon, selectionValues, initialSelectionValue);
	}
	
	private static int styleFromMessageType(int messageType) {
        switch (messageType) {
        case ERROR_MESSAGE:
            return 4;
        case INFORMATION_MESSAGE:
            return 3;
        case WARNING_MESSAGE:
            return 8;
        case QUESTION_MESSAGE:
            return 7;

        case PLAIN_MESSAGE:
        default:
            return 2;
        }
    }
		
}
