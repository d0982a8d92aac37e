/*
 * Shows one table row per PlaceAlignmentInfo. Column 1 is the share of all cases that activated
 * the place. Columns 2 to 6 split the activated cases by whether the place's count stayed positive
 * or went negative, and by whether it ended at zero, positive or negative. getCellStatus turns
 * each of those shares into a score from 0 to 2, inverting the columns where a higher share is the
 * better outcome.
 */
package org.ralvovik.processprofiler3d.placealignment;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class PlaceAlignmentTableModelRel extends AbstractTableModel 
	implements IPlaceAlignmentTableModel {

	private String[] columnNames = 
		        {"Place", "Activated #", "Activated P+ #", "Activated P- #", "End P0 #", "End P+ #", "End P- #"};
    
    private Vector<PlaceAlignmentInfo> data = null;
    
    public PlaceAlignmentTableModelRel(Vector<PlaceAlignmentInfo> lst)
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
    	// Column 1 divides by all cases, and the others divide by activated cases. For a place
    	// that was never activated, Java float division 0/0 gives NaN in columns 2 to 6.
    	if (col == 0) // "Place" : as String
    		return pai.myPlace.getLabel();
    	else if (col == 1) // "Activated #" : as Float
    		return ((float)pai.numberOfActivatedCases)/((float)pai.numberOfCases);
    	else if (col == 2) // "Activated P+ #" : as Float
    		return ((float)pai.numberOfActivatedCasesPStaysPos ) / ((float)pai.numberOfActivatedCases) ;
    	else if (col == 3) // "Activated P- #" : as Float
    		return ((float)pai.numberOfActivatedCasesPGoesNeg ) / ((float)pai.numberOfActivatedCases) ;
    	else if (col == 4) // "End P0 #" : as Float
    		return ((float)pai.numberOfActivatedCasesEndPZero ) / ((float)pai.numberOfActivatedCases) ;
    	else if (col == 5) // "End P+ #" : as Float
    		return ((float)pai.numberOfActivatedCasesEndPPos ) / ((float)pai.numberOfActivatedCases) ;
    	else if (col == 6) // "End P- #" : as Float
    		return ((float)pai.numberOfActivatedCasesEndPNeg ) / ((float)pai.numberOfActivatedCases) ;
    	return null; 
    }

    public float getCellStatus(int row, int col) 
    {
    	PlaceAlignmentInfo pai = this.data.get(row);
    	if (col == 0) // "Place" ;
    		return 0.0f;
    	else if (col == 1) // "Activated #" ;
    		return 0.0f;
    	else if (col == 2) { // "Activated P+ #" ;
    		// Staying positive is scored inverted: 8 of 10 activated cases gives perc 0.8 and a
    		// status of 0.4, while 2 of 10 gives 1.6.
    		float perc = ((float)pai.numberOfActivatedCasesPStaysPos ) / ((float)pai.numberOfActivatedCases) ;
    		return  (1.0f - perc) * 2.0f;
    		}
    	else if (col == 3) { // "Activated P- #" ;
    		float perc = ((float)pai.numberOfActivatedCasesPGoesNeg ) / ((float)pai.numberOfActivatedCases) ;
    		// Going negative scores directly, so 3 of 10 gives 0.6.
    		return  perc * 2.0f;
    		}
    	else if (col == 4) { // "End P0 #" ;
    		float perc = ((float)pai.numberOfActivatedCasesEndPZero ) / ((float)pai.numberOfActivatedCases) ;
    		// Ending at zero is inverted like column 2, while ending positive or negative scores
    		// directly.
    		return  (1.0f - perc) * 2.0f;
    		}

    	else if (col == 5) { // "End P+ #" ;
    		float perc = ((float)pai.numberOfActivatedCasesEndPPos ) / ((float)pai.numberOfActivatedCases) ;
    		return  perc * 2.0f;
    		}
    	else if (col == 6) { // "End P- #" ;
    		float perc = ((float)pai.numberOfActivatedCasesEndPNeg ) / ((float)pai.numberOfActivatedCases) ;
    		return  perc * 2.0f;
    		}
    	// Columns 0, 1 and any other index score 0.
    	return 0.0f;
    }
    
    @SuppressWarnings("unchecked")
	public Class getColumnClass(int c) 
    {
    	return getValueAt(0, c).getClass();
    }    	
}
