/*
 * Yes/no warning overlay that shows a question icon beside centered text and records the answer in
 * interactionResult. CreateDialog builds the content, wraps it in a YesNoOverlayDialog, keeps that
 * dialog's two buttons and registers this object as a listener on both. actionPerformed then maps
 * the clicked button to a result and closes the overlay.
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
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.deckfour.uitopia.ui.overlay.AbstractOverlayDialog;

public class MarkingWarningDialog extends ProMUIOverlay
{
	private String myText;
	private JButton yesButton;
	private JButton noButton;
	
	public MarkingWarningDialog(String text)
	{
		myText = text;
		overlayTitle = "Warning:";
		// Both constructors use the same 500 by 225 overlay size; only the title differs.
		overlayWidth = 500;
		overlayHeight = 225;
	}
	
	public MarkingWarningDialog(String text, String title)
	{
		myText = text;
		overlayTitle = title;
		overlayWidth = 500;
		overlayHeight = 225;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Sources are compared by identity with the stored buttons, so CreateDialog must have set
		// those fields first. Yes gives 0 and no gives 1; any other source leaves the result
		// unchanged but still closes the overlay.
		if(e.getSource() == yesButton)
		{
			interactionResult = 0;
		}
		if(e.getSource() == noButton)
		{
			interactionResult = 1;
		}
		
		CloseDialog();
	}
	
	@Override
	protected JComponent CreateContentPanel()
	{
	    JPanel listPane = new JPanel();
	    listPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	    listPane.setBackground(ProMUIColors.BACKGROUND_GRAY);
	    listPane.setMinimumSize(new Dimension(500,60));
	    listPane.setPreferredSize(new Dimension(600,60));
	    listPane.setMaximumSize(new Dimension(600,100));
	    listPane.setLayout(new BoxLayout(listPane, BoxLayout.LINE_AXIS));
	    Icon icon = UIManager.getIcon("OptionPane.questionIcon");
	    JLabel iconLbl = new JLabel("", icon, JLabel.LEFT);
	    iconLbl.setAlignmentX(JLabel.LEFT_ALIGNMENT);
	    // This label is used only to derive a 14-point font from its default font.
	    JLabel textLabel = new JLabel(myText);
	    Font fnt = textLabel.getFont().deriveFont(14.0f);
	    JTextPane textLbl = new JTextPane();
	    
	    StyledDocument doc = textLbl.getStyledDocument();
	    SimpleAttributeSet center = new SimpleAttributeSet();
	    StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
	    try
		{
			// Alignment is a paragraph attribute, so passing it to insertString does not center
			// the text; setParagraphAttributes applies the centering to the whole document.
			doc.insertString(0, myText, center);
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}
	    doc.setParagraphAttributes(0, doc.getLength(), center, false);
	    
	    
	    textLbl.setBackground(ProMUIColors.BACKGROUND_GRAY);
	    textLbl.setFont(fnt);
	    textLbl.setBorder(BorderFactory.createEmptyBorder());
	    listPane.add(iconLbl);
	    listPane.add(Box.createHorizontalGlue());
	    listPane.add(textLbl);
	    listPane.add(Box.createHorizontalGlue());
	    listPane.add(Box.createRigidArea(new Dimension(40,40)));
	    return listPane;
	}
	
	@Override
	protected AbstractOverlayDialog CreateDialog()
	{
		JComponent content = CreateContentPanel();
		YesNoOverlayDialog afd = new YesNoOverlayDialog(overlayTitle, content);
		yesButton = afd.getYesButton();
		noButton = afd.getNoButton();
		yesButton.addActionListener(this);
		noButton.addActionListener(this);
		return afd;
	}
}
