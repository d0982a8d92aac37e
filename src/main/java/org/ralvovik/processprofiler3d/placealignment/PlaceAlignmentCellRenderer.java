/*
 * Colours table cells by a status value the model reports. Statuses from 0 to 1 blend white into
 * yellow, and statuses above 1 blend yellow into red. Models that do not implement
 * IPlaceAlignmentTableModel keep the default rendering.
 */
package org.ralvovik.processprofiler3d.placealignment;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PlaceAlignmentCellRenderer extends DefaultTableCellRenderer {
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{
		// The super call sets the text and the default colours; the background set afterwards
		// replaces its colour, including for selected cells.
		JLabel l = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		if (table.getModel() instanceof IPlaceAlignmentTableModel)
		{
			IPlaceAlignmentTableModel tableModel = (IPlaceAlignmentTableModel)table.getModel();
			float cellStatus = tableModel.getCellStatus(row, col);
			// status up to 1 shades white to yellow, above 1 yellow to red
			Color c = Color.WHITE;
			// For example, a status of 0.5 mixes white (255,255,255) with yellow (255,255,0),
			// which gives (255,255,127).
			if (cellStatus <= 1.0f)
			{
				c = Mix(Color.WHITE, Color.YELLOW, cellStatus); 
			}
			else
			{
				// Subtracting 1 maps statuses from 1 to 2 onto the mix range 0 to 1; for example,
				// 1.5 gives (255,127,0).
				c = Mix(Color.YELLOW, Color.RED, cellStatus - 1f);
			}
		
			l.setBackground(c);
		}
		return l;
	}

	/**
	 * Interpolates each channel linearly and truncates it to an int, so a mix of 0 gives a and a
	 * mix of 1 gives b. Every channel must land in 0 to 255, or the Color constructor throws
	 * IllegalArgumentException.
	 */
	private Color Mix(Color a, Color b, float mix) {
		int red = (int) (((float) a.getRed() * (1f - mix)) + ((float) b
				.getRed() * mix));
		int green = (int) (((float) a.getGreen() * (1f - mix)) + ((float) b
				.getGreen() * mix));
		int blue = (int) (((float) a.getBlue() * (1f - mix)) + ((float) b
				.getBlue() * mix));

		Color c = new Color(red, green, blue);
		return c;
	}
}
