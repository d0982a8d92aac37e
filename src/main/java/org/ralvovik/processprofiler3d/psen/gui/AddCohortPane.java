/*
 * Shows a modal cohort dialog in one of two ways: as an AddCohortDialog inside a plugin context,
 * or as a plain option dialog with styled OK and Cancel buttons. In the plain form, each button's
 * listener climbs from the clicked button to its enclosing JOptionPane and sets that pane's value,
 * which closes the pane and selects the returned index. getOKButton and getCancelButton search a
 * component tree for a button by its label.
 */
package org.ralvovik.processprofiler3d.psen.gui;

import com.fluxicon.slickerbox.components.SlickerButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.processprofiler3d.psen.preprocess.AddCohortDialog;

public class AddCohortPane
{
	/**
	 * Climbs the parent chain until it meets a JOptionPane. It returns null once a parent is
	 * missing or is not a JComponent.
	 */
	public static JOptionPane getOptionPane(JComponent parent)
	{
		JOptionPane pane = null;
		if (!(parent instanceof JOptionPane))
		{
			Container pparent = parent.getParent();
			if (pparent instanceof JComponent)
			{
				pane = getOptionPane((JComponent)pparent);
			}
		}
		else
		{
			pane = (JOptionPane)parent;
		}
		return pane;
	}
	
	/**
	 * Depth-first search for a button labelled exactly OK. Buttons with other labels are not
	 * searched into, and the first match in child order wins.
	 */
	public static JButton getOKButton( JComponent parent )
	{
		for(int i=0; i<parent.getComponentCount(); i++)
		{
			Component child = parent.getComponent(i);
			if (child instanceof JButton)
			{
				JButton btn = (JButton) child;
				if (btn.getText().equals("OK"))
					return btn;
			}
			else if (child instanceof JComponent)
			{
				JComponent jchild = (JComponent)child;
				JButton btn = getOKButton(jchild);
				if (btn != null)
				{
					return btn;
				}
			}
		}
		return null;
	}
	
	public static JButton getCancelButton( JComponent parent )
	{
		for(int i=0; i<parent.getComponentCount(); i++)
		{
			Component child = parent.getComponent(i);
			if (child instanceof JButton)
			{
				JButton btn = (JButton) child;
				if (btn.getText().equals("Cancel"))
					return btn;
			}
			else if (child instanceof JComponent)
			{
				JComponent jchild = (JComponent)child;
				JButton btn = getCancelButton(jchild);
				if (btn != null)
				{
					return btn;
				}
			}
		}
		return null;
	}
	
	/**
	 * The message must be a JPanel, since it is cast before AddCohortDialog is built.
	 */
	public static int showDialog(UIPluginContext context, Object message)
	{
		AddCohortDialog acd = new AddCohortDialog("Add Classifier Cohort", (JPanel)message);
		return acd.ShowDialog(context);
	}
	
	/**
	 * Custom option components do not close a JOptionPane on their own, so each listener sets the
	 * pane's value to its button. showOptionDialog then returns that button's index in the options
	 * array: 0 for OK, 1 for Cancel, or JOptionPane.CLOSED_OPTION if the window is closed.
	 */
	public static int showDialog(Object message)
	{
	  final JButton okButton = new SlickerButton("OK");
	  okButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        JOptionPane pane = getOptionPane((JComponent)e.getSource());
        pane.setValue(okButton);
      }});
      
	  
    final JButton cancelButton = new SlickerButton("Cancel");
    cancelButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        JOptionPane pane = getOptionPane((JComponent)e.getSource());
        pane.setValue(cancelButton);
      }
    });
    
		// A message type of -1 is JOptionPane.PLAIN_MESSAGE, so no icon is shown.
		return JOptionPane.showOptionDialog(null, message, "Add Classifier Cohort", JOptionPane.OK_CANCEL_OPTION, -1, null, new Object[]{ okButton, cancelButton }, null);
	}
	
	public static int showDialog(Object message, String title)
	{
	  final JButton okButton = new SlickerButton("OK");
    okButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        JOptionPane pane = getOptionPane((JComponent)e.getSource());
        pane.setValue(okButton);
      }});
      
    final JButton cancelButton = new SlickerButton("Cancel");
    cancelButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        JOptionPane pane = getOptionPane((JComponent)e.getSource());
        pane.setValue(cancelButton);
      }
    });
    
	  return JOptionPane.showOptionDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, -1, null, new Object[]{ okButton, cancelButton }, null);
	}
	
	public static int showDialog(UIPluginContext context, String title, Object message)
	{
		AddCohortDialog acd = new AddCohortDialog(title, (JPanel)message);
		return acd.ShowDialog(context);
	}
}
