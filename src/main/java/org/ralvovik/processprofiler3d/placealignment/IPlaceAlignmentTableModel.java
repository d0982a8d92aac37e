/*
 * Exposes a per-cell status number that PlaceAlignmentCellRenderer turns into a background colour.
 */
package org.ralvovik.processprofiler3d.placealignment;

public interface IPlaceAlignmentTableModel {
	float getCellStatus(int rowIndex, int columnIndex);
}
