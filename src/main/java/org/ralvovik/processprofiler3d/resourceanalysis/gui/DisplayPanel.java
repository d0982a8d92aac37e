/*
 * Builds a panel with an options column on the left and a resource-by-activity frequency table in
 * the center. The constructor derives an AdvancedStatisticsProvider from the given basic provider
 * and takes its frequency tree. It then fills every cell with one line per cohort. The table's
 * column names and row count come from the basic provider, but each cell's activity and resource
 * are looked up by index in the advanced provider's lists. Both providers must therefore list
 * activities and resources in the same order and with the same sizes, or cells are mislabelled or
 * the lookup runs out of range.
 */
package org.ralvovik.processprofiler3d.resourceanalysis.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.ralvovik.processprofiler3d.resourceanalysis.statics.AdvancedStatisticsProvider;
import org.ralvovik.processprofiler3d.resourceanalysis.statics.BasicLogStatisticsProvider;
import org.ralvovik.processprofiler3d.resourceanalysis.statics.FrequencyTree;

/**
 * Display panel showing the cohort frequencies per resource and activity
 *
 */
public class DisplayPanel extends JPanel {
	/**
	 * Scroll pane that holds the main table, with the resource row-header table attached as its
	 * row header.
	 */
	private JScrollPane jspChart;//the chart as a table
	private JButton jbUpdate = new JButton("Update Chart");	
	private JComboBox<String> jcbSort;
	private JLabel jlCountSlider;	
	private JList<String> lsItems;
	private AdvancedStatisticsProvider myAdvancedProvider;
	private BasicLogStatisticsProvider myBasicProvider;
	private FrequencyTree myFrequencyTree;
	
	public DisplayPanel(BasicLogStatisticsProvider basicProvider){
		myBasicProvider = basicProvider;		
		myAdvancedProvider = new AdvancedStatisticsProvider(basicProvider);
		myFrequencyTree = myAdvancedProvider.getFrequencyTree();	
		jcbSort = new JComboBox<>(new String[]{"Case No","Case Time Shift ASC", "Case Time Shift DESC"});
		jcbSort.setPreferredSize(new Dimension(170,25));
		
		jlCountSlider = new JLabel("Case Count : ");
		// The label is first built with a bare caption and then given the count 10, so it starts
		// out showing "Case Count : 10".
		jlCountSlider.setText("Case Count : 10");
		
		ArrayList<String> list = basicProvider.getListOfActivities();
		String[] strFilterList = new String[list.size()];
		strFilterList = list.toArray(strFilterList);
				
		this.lsItems = new JList<>(strFilterList);
		this.lsItems.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.lsItems.setLayoutOrientation(JList.VERTICAL);
		// Selects every activity at start, from index 0 to size-1; with 6 activities this is the
		// interval 0..5.
		lsItems.addSelectionInterval(0, lsItems.getModel().getSize()-1);
		// Each item gets 18 px of preferred height. For example, 12 activities give 216 px, which
		// is taller than the 175 px scroller, so a scrollbar appears.
		this.lsItems.setPreferredSize(new Dimension(125, strFilterList.length * 18));
		JScrollPane jspJListScroller = new JScrollPane(lsItems);
		jspJListScroller.setPreferredSize(new Dimension(125,175));	
		
		JPanel jpOptionListPanel = new JPanel(new GridBagLayout());	
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		jpOptionListPanel.add(new JLabel("Resources :"),c); c.gridy++;	
		jpOptionListPanel.add(jcbSort,c); c.gridy++;
		jpOptionListPanel.add(new JLabel(" "),c); c.gridy++;	
		// Rows skipped by the larger gridy steps hold no components, so they take no height; the
		// visible gaps come from the blank " " labels.
		jpOptionListPanel.add(jlCountSlider,c); c.gridy += 5;
		jpOptionListPanel.add(new JLabel(" "),c); c.gridy++;	
		jpOptionListPanel.add(new JLabel("List Tasks as :"),c); c.gridy++;	
		jpOptionListPanel.add(jspJListScroller,c); c.gridy += 4;
		jpOptionListPanel.add(new JLabel(" "),c); c.gridy++;	
		jpOptionListPanel.add(jbUpdate,c);		
		
		JPanel jpOptionPanel = new JPanel();
		jpOptionPanel.setLayout(new FlowLayout());
		jpOptionPanel.add(jpOptionListPanel);
		jpOptionPanel.setPreferredSize(new Dimension(180,250));
		
		Vector<String> mylist = new Vector<String>(); 
		for (String str: myBasicProvider.getListOfActivities()) {
			mylist.add(str);
		}
		
		// Columns are named after the activities and there is one row per resource; every cell
		// starts empty until the loop below fills it.
		DefaultTableModel model = new DefaultTableModel(mylist,myBasicProvider.getListOfResources().size());

		for (int i = 0; i < model.getRowCount(); i++) {
			for (int j = 0; j < model.getColumnCount(); j++) {
				String myText = "";
				String myActivity = myAdvancedProvider.getListOfActivities().get(j);
				String myResource = myAdvancedProvider.getListOfResources().get(i);
				for (String str: myAdvancedProvider.getListOfCohorts()) {
					// Each cohort adds "name:value \n". With cohorts "A" and "B" and values 3 and
					// 0, the cell text becomes "A:3 \nB:0 \n".
					myText += str +":"+ myFrequencyTree.getValue(myActivity, myResource, str) +" \n";
				}				
				model.setValueAt(myText, i, j);
			}
		}
		JTable mainTable = new JTable(model);
		jspChart = new JScrollPane(mainTable);		

		// The resource header table is placed beside the rows, and its header is put in the
		// upper-left corner so that the corner lines up with the activity column headers.
		JTable rowTable = new HeaderTable(mainTable,myBasicProvider.getListOfResources());
		rowTable.setFillsViewportHeight(true);
		jspChart.setRowHeaderView(rowTable);
		jspChart.setCorner(JScrollPane.UPPER_LEFT_CORNER, rowTable.getTableHeader());
		jspChart.setPreferredSize(new Dimension(1250,250));
		this.setLayout(new BorderLayout());
		this.add(jpOptionPanel, BorderLayout.WEST);
		this.add(jspChart,BorderLayout.CENTER);
	}
}
