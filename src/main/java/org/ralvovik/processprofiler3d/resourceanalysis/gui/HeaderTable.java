package org.ralvovik.processprofiler3d.resourceanalysis.gui;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Row header of a chart table: one read-only column holding a label per row of the main table,
 * at the main table's row height.
 */
public class HeaderTable extends JTable {

	public HeaderTable(JTable mainTable, ArrayList<String> rowLabels) {
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Resource" }, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				// The header is read-only.
				return false;
			}
		};
		for (String label : rowLabels) {
			model.addRow(new Object[] { label });
		}
		setModel(model);
		// Uses the same row height as the main table, so each label lines up with its row.
		setRowHeight(mainTable.getRowHeight());
		// A preferred width of 120; the height of 0 asks for no height of its own.
		setPreferredScrollableViewportSize(new Dimension(120, 0));
	}
}
