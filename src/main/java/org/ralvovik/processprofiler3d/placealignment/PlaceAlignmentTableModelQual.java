/*
 * Shows one table row per PlaceAlignmentInfo, with the place label, support and confidence, all
 * read from that info's getters. getCellStatus scores only the confidence column, and it inverts
 * that score so low confidence stands out.
 */
package org.ralvovik.processprofiler3d.placealignment;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class PlaceAlignmentTableModelQual extends AbstractTableModel 
	implements IPlaceAlignmentTableModel {

	private String[] columnNames = 
		        {"Place", "Support", "Confidence"};
    
    private Vector<PlaceAlignmentInfo> data = null;
    
    public PlaceAlignmentTableModelQual(Vector<PlaceAlignmentInfo> lst)
    {
    	this.data = lst;
    }
    
    public int getNumCases()
    {
    	if (this.data.isEmpty())
    		return 0;
    	return this.data.firstElement().numberOfCases;
    }
    
    public int getColumnCount() 
    {
        return columnNames.length;
    }

    public int getRowCount() 
    {
        return this.data.size();
    }

    public String getColumnName(int col) 
    {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) 
    {
    	PlaceAlignmentInfo pai = this.data.get(row);
    	if (col == 0) // "Place" : as String
    		return pai.myPlace.getLabel();
    	else if (col == 1) // "Support" : as Float
    		return pai.getSupport();
    	else if (col == 2) // "Confidence" : as Float
    		return pai.getConfidence();
    	else
    		return null; 
    }

    public float getCellStatus(int row, int col) 
    {
    	PlaceAlignmentInfo pai = this.data.get(row);
    	if (col == 0) // "Place" ;
    		return 0.0f;
    	else if (col == 1) // "Support" ;
    		return 0.0f;
    	else if (col == 2) { // "Confidence" ;
    		// Confidence 0.9 gives (1 - 0.9) * 2 = 0.2, and 0.25 gives 1.5; support is never
    		// scored.
    		float perc = pai.getConfidence();
    		return  (1.0f - perc) * 2.0f;
    		}
    	else
    		return 0.0f;
    }
    
    @SuppressWarnings("unchecked")
	public Class getColumnClass(int c) 
    {
    	// Column classes come from row 0, so Support and Confidence report whatever boxed type
    	// their getters return.
    	return getValueAt(0, c).getClass();
    }    	
}
