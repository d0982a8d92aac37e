/*
 * Shows a text message in an overlay dialog with one button, a type-specific icon and centered
 * text. ShowDialog, inherited from ProMUIOverlay, calls CreateOverlay, which calls CreateDialog
 * here. CreateDialog builds the content with CreateContentPanel, wraps it in a
 * OneButtonOverlayDialog and listens on that dialog's button. Pressing the button sets
 * interactionResult to 0 and closes the dialog. Both constructors fix the overlay size at 500 by
 * 225.
 */
package org.ralvovik.processprofiler3d.psen.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.deckfour.uitopia.ui.overlay.AbstractOverlayDialog;

public class ProMMessageDialog extends ProMUIOverlay
{
 	/**
 	 * The default is always replaced, because both constructors assign the passed message type.
 	 */
 	private int       messageType = JOptionPane.ERROR_MESSAGE;
	private String    myText;
	private JButton   myButton;
	
	public ProMMessageDialog(String text, int messageType) {
		super();
		
		this.messageType = messageType;
		this.myText      = text;
		
		// This constructor titles the dialog "Warning:" whatever message type is given.
		this.overlayTitle = "Warning:";
		this.overlayWidth = 500;
		this.overlayHeight = 225;
	}
	
	public ProMMessageDialog(String text, String title, int messageType) {
		super();
		
		this.messageType = messageType;
		this.myText      = text;
		
		this.overlayTitle = title;
		this.overlayWidth = 500;
		this.overlayHeight = 225;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == myButton) {
			// A result of 0 marks the button press; otherwise the base value of -1 stays. The
			// dialog closes in both cases.
			interactionResult = 0;
		}
		CloseDialog();
	}
	
	@Override
	protected JComponent CreateContentPanel() {
		JPanel listPane = new JPanel();
		
		listPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		listPane.setBackground(ProMUIColors.BACKGROUND_GRAY);
		listPane.setMinimumSize  (new Dimension(500,60));
		listPane.setPreferredSize(new Dimension(600,60));
		listPane.setMaximumSize  (new Dimension(600,100));
		
		BoxLayout customLayout = new BoxLayout(listPane, BoxLayout.LINE_AXIS);
		listPane.setLayout(customLayout);
		
		Icon icon = null;
		// Icons come from the current look and feel. PLAIN_MESSAGE or any other value leaves icon
		// null, which is handled at the rigid spacer below.
		if (messageType == JOptionPane.QUESTION_MESSAGE) {
			icon = UIManager.getIcon("OptionPane.questionIcon");
		}
		else
		if (messageType == JOptionPane.WARNING_MESSAGE) {
			icon = UIManager.getIcon("OptionPane.warningIcon");
		}
		else
		if (messageType == JOptionPane.INFORMATION_MESSAGE) {
			icon = UIManager.getIcon("OptionPane.informationIcon");
		}
		else
		if (messageType == JOptionPane.ERROR_MESSAGE) {
			icon = UIManager.getIcon("OptionPane.errorIcon");
		}			
		
		// This label is used only to obtain the default font, which is then enlarged to 14 points
		// for the text pane.
		JLabel textLbl2 = new JLabel(myText);
		Font fnt  = textLbl2.getFont();
		Font fnt2 = fnt.deriveFont(14.0f);
		JTextPane textLbl = new JTextPane();
		StyledDocument doc = textLbl.getStyledDocument();

		SimpleAttributeSet center = new SimpleAttributeSet();
		StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
		try {
			// Offset 0 is always valid in the fresh, empty document. The alignment passed here is
			// a character attribute, so it alone does not center the text.
			doc.insertString(0, myText, center);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		// Applying the alignment as a paragraph attribute over the whole text is what actually
		// centers it.
		doc.setParagraphAttributes(0, doc.getLength(), center, false);
		
		textLbl.setBackground(ProMUIColors.BACKGROUND_GRAY);
		textLbl.setFont(fnt2);
		textLbl.setBorder(BorderFactory.createEmptyBorder());
		
		if (icon != null) {
			JLabel iconLbl  = new JLabel("", icon, JLabel.LEFT);
			iconLbl.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			listPane.add(iconLbl);
		} else {
			// A 40 by 40 spacer stands in for the missing icon so the text keeps roughly the same
			// position.
			listPane.add(Box.createRigidArea(new Dimension(40,40)));
		}
		// Glue on both sides centers the text pane, and the trailing 40 by 40 area balances the
		// icon or spacer on the left.
		listPane.add(Box.createHorizontalGlue());
		listPane.add(textLbl);
		listPane.add(Box.createHorizontalGlue());
		listPane.add(Box.createRigidArea(new Dimension(40,40)));
		
		return listPane;
	}
	
	@Override
	protected AbstractOverlayDialog CreateDialog() {
		JComponent content = CreateContentPanel();
		OneButtonOverlayDialog afd = new OneButtonOverlayDialog(overlayTitle, content, messageType);
		// myButton is only set here, so the source comparison in actionPerformed works only after
		// CreateDialog has run, as it does on the ShowDialog path.
		this.myButton = afd.getButton();
		myButton.addActionListener(this);
		
		return afd;
	}
}
