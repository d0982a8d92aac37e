/*
 * Shows one table row per PlaceAlignmentInfo, in list order. Each row holds the place label, the
 * share of all cases that activated the place, and its average order probability. getCellStatus
 * scores only the probability column.
 */
package org.ralvovik.processprofiler3d.placealignment;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class PlaceAlignmentTableModelProb extends AbstractTableModel 
	implements IPlaceAlignmentTableModel {

	private String[] columnNames = 
		        {"Place", "Activated #", "AvgProb"};
   
    private Vector<PlaceAlignmentInfo> data = null;

    public PlaceAlignmentTableModelProb(Vector<PlaceAlignmentInfo> lst)
    {
    	this.data = lst;
    }
    
    /**
     * Reads the case count from the first entry only and returns 0 for an empty list.
     */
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
    	else if (col == 1) // "Activated #" : as Float
    		return ((float)pai.numberOfActivatedCases)/((float)pai.numberOfCases);
    	else if (col == 2) // "AvgProb" : as Float
    		return (float)pai.avgOrderProb;
    	else
    		return null; 
    }

    public float getCellStatus(int row, int col) 
    {
    	PlaceAlignmentInfo pai = this.data.get(row);
    	if (col == 0) // "Place" ;
    		return 0.0f;
    	else if (col == 1) // "Activated #" ;
    		return 0.0f;
    	else if (col == 2) // "AvgProb" ;
    		{
    		// The score is twice the average probability, so 0.4 gives 0.8; the label and
    		// activation columns always score 0.
    		float perc = (float)pai.avgOrderProb;
    		return  perc * 2.0f;
    		}
    	else
    		return 0.0f;
    }
    
    @SuppressWarnings("unchecked")
	public Class getColumnClass(int c) 
    {
    	return getValueAt(0, c).getClass();
    }
}
