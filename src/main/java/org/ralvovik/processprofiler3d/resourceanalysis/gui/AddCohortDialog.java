package org.ralvovik.processprofiler3d.resourceanalysis.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.deckfour.xes.model.XLog;
import org.ralvovik.framework.util.ui.widgets.ProMPropertiesPanel;
import org.ralvovik.processprofiler3d.resourceanalysis.statics.BasicLogStatisticsProvider;

/*
 * The dialog for adding new cohorts. It lets the user select the duration types
 * that are available for the transitions of an event log.
 */
public class AddCohortDialog extends ProMPropertiesPanel implements ActionListener {
	
	/**
	 * Swing components are Serializable; this fixed version id keeps serialized forms readable
	 * across builds.
	 */
	private static final long serialVersionUID = 1L;
	// A list of transitions in the current event log
	private ArrayList<String> listOfTransitions = new ArrayList<String>();
	/**
	 * Holds the labels "duration", "queue time", "service time" and "throughput time" in the order
	 * their boxes were ticked. Each box adds its label when ticked and removes it when unticked.
	 */
	private ArrayList<String> listOfDurationTypes = new ArrayList<String>();
	// Initialize the basic log statistics provider
	private BasicLogStatisticsProvider provider;
	
	// Variables are listed below
	private javax.swing.JCheckBox durationCheckBox;
	private javax.swing.JCheckBox queuetimeCheckBox;
	private javax.swing.JCheckBox servicetimeCheckBox;
	private javax.swing.JCheckBox throughputtimeCheckBox;
	private javax.swing.JLabel durationSelector;
	// "false" indicates these transitions are not in the event log initially
	private boolean hasSchedule = false;
	private boolean hasAssign = false;
	private boolean hasStart = false;
	private boolean hasComplete = false;
	
	/**
	 * constructor
	 * @param log
	 */
	public AddCohortDialog(XLog log) {
		super("Add cohort");
		provider = new BasicLogStatisticsProvider(log);
		// Replaces the empty list from the field initializer. The enabling rules below read only
		// this list.
		listOfTransitions = provider.getListOfLifecycleTransitions();
		initComponents();
		// Must run after initComponents, since it calls setEnabled on the checkboxes that
		// initComponents creates.
		autoSetCheckBoxEnable();
	}
	
	private void initComponents() {
		durationCheckBox = new javax.swing.JCheckBox();
		queuetimeCheckBox = new javax.swing.JCheckBox();
		servicetimeCheckBox = new javax.swing.JCheckBox();
		throughputtimeCheckBox = new javax.swing.JCheckBox();
		durationSelector = new javax.swing.JLabel();	
		 
		// Selected type of duration with start and complete status
		durationCheckBox.setText("Duration of an activity (start->complete)");
		// The action command is never read by the handlers below, which go by isSelected only.
		durationCheckBox.setActionCommand("Duration of an activity (Start -> Complete)");
		durationCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				durationCheckBoxActionPerformed(evt);
			}
		});
		
		// Selected type of duration with schedule and assign status
		queuetimeCheckBox.setText("Queue time of an activity (schedule->assign)");
		queuetimeCheckBox.setActionCommand("Queue time of an activity (schedule->assign)");
		queuetimeCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				queuetimeCheckBoxActionPerformed(evt);
			}
		});
		
		// Selected type of duration with assign and complete status
		servicetimeCheckBox.setText("Service time of an activity (assign->complete)");
		servicetimeCheckBox.setActionCommand("Service time of an activity (assign->complete)");
		servicetimeCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				servicetimeCheckBoxActionPerformed(evt);
			}
		});
		
		// Selected type of duration with schedule and complete status
		throughputtimeCheckBox.setText("Throughput time of an activity (schedule->complete)");
		throughputtimeCheckBox.setActionCommand("Throughput time of an activity (schedule->complete)");
		throughputtimeCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	throughputtimeCheckBoxActionPerformed(evt);
            }
        });
        durationSelector.setText("Select the set of different duration types");        
        
        // Initialize the GUI layout
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);		
        this.setLayout(layout);        
        // Checkboxes and label share one left-aligned column, 42 px in from the edge; the label is
        // fixed at 240 px wide.
        layout.setHorizontalGroup(
        	layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        	.addGroup(layout.createSequentialGroup()
            .addGap(42, 42, 42)            
        	.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)        		
            .addComponent(throughputtimeCheckBox)
            .addComponent(servicetimeCheckBox)
            .addComponent(queuetimeCheckBox)
            .addComponent(durationCheckBox)
            .addComponent(durationSelector, javax.swing.GroupLayout.PREFERRED_SIZE, 240, javax.swing.GroupLayout.PREFERRED_SIZE)
            )
            .addContainerGap(360, Short.MAX_VALUE))
        );
        
        // Top to bottom: label, then the four boxes in the same order as their handlers, with 18
        // px between them.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addGap(44, 44, 44)
            .addComponent(durationSelector, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGap(18, 18, 18)
            .addComponent(durationCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)                 
            .addGap(18, 18, 18)
            .addComponent(queuetimeCheckBox)            
            .addGap(18, 18, 18)            
            .addComponent(servicetimeCheckBox)            
            .addGap(18, 18, 18)
            .addComponent(throughputtimeCheckBox)
            .addContainerGap(263, Short.MAX_VALUE)
            )
        );           
	}

	/**
	 * get the BasicLogStatisticsProvider
	 * @return the BasicLogStatisticsProvider
	 */
	public BasicLogStatisticsProvider getBasicLogStatisticsProvider(){
        return provider;
    }	
	
	/**
	 * AutoSet the checkbox for duration type is enabled if the current event log 
	 * contains the transitions accordingly. For example, if the current event log 
	 * contains schedule and complete transitions, then the throughputtimeCheckBox
	 * is enabled.
	 */
	public void autoSetCheckBoxEnable(){	
		// Matching ignores case, so "START" and "start" count alike. Other transition names are
		// skipped; an empty list leaves all four boxes disabled.
		for(String str : listOfTransitions){
			if(str.equalsIgnoreCase("schedule")){
				this.hasSchedule = true;
				continue;
			}			
			if(str.equalsIgnoreCase("assign")){
				this.hasAssign = true;
				continue;
			}
			if(str.equalsIgnoreCase("start")){
				this.hasStart = true;
				continue;
			}
			if(str.equalsIgnoreCase("complete")){
				this.hasComplete = true;
				continue;
			}
		}		
		// A box is enabled only when both of its end transitions occur. For example, a log with
		// only schedule and complete enables just the throughput box.
		this.durationCheckBox.setEnabled(this.hasStart&&this.hasComplete);
		this.queuetimeCheckBox.setEnabled(this.hasSchedule&&this.hasAssign);
		this.servicetimeCheckBox.setEnabled(this.hasAssign&&this.hasComplete);
		this.throughputtimeCheckBox.setEnabled(this.hasSchedule&&this.hasComplete);
	}

	/**
	 * The dialog's own listener does nothing; each checkbox reports to its own anonymous listener
	 * in initComponents.
	 */
	public void actionPerformed(ActionEvent e) {
	}
	
	/**
	 * JCheckBox set-up for the duration checkbox
	 * @param evt
	 */
	private void durationCheckBoxActionPerformed(ActionEvent evt){
		// Get the checkbox that fired the event
		JCheckBox cb = (JCheckBox) evt.getSource();
		// Determines whether JCheckbox is selected
		if(cb.isSelected()){
			// Add new string "duration"
			listOfDurationTypes.add("duration");
		}else{
			// Determine the selected checkbox is selected or not
			if((!cb.isSelected())&&listOfDurationTypes.contains("duration")){
				// Remove the deselected string "duration"
				listOfDurationTypes.remove("duration");
			}
		}
		// Prints the whole list, but only when the duration box is toggled.
		System.out.println("Output the list of duration types: ");
		for(String str : listOfDurationTypes){			
			System.out.println(str);
		}
	}
	
	/**
	 * JCheckBox set-up for the queue time checkbox
	 * @param evt
	 */
	private void queuetimeCheckBoxActionPerformed(ActionEvent evt){
		JCheckBox cb = (JCheckBox) evt.getSource();
		if(cb.isSelected()){
			listOfDurationTypes.add("queue time");
		}else{
			// Determine the selected checkbox is selected or not
			if((!cb.isSelected())&&listOfDurationTypes.contains("queue time")){			
				// Removes only the first match. Because ticking adds and unticking removes, each
				// label appears at most once.
				listOfDurationTypes.remove("queue time");
			}
		}
	}
	
	/**
	 * JCheckBox set-up for the service time checkbox
	 * @param evt
	 */
	private void servicetimeCheckBoxActionPerformed(ActionEvent evt){
		JCheckBox cb = (JCheckBox) evt.getSource();
		if(cb.isSelected()){
			listOfDurationTypes.add("service time");
		}else{
			// Determine the selected checkbox is selected or not
			if((!cb.isSelected())&&listOfDurationTypes.contains("service time")){			
				listOfDurationTypes.remove("service time");
			}
		}
	}
	
	/**
	 * JCheckBox set-up for the throughput time checkbox
	 * @param evt
	 */
	private void throughputtimeCheckBoxActionPerformed(ActionEvent evt){
		JCheckBox cb = (JCheckBox) evt.getSource();
		if(cb.isSelected()){
			listOfDurationTypes.add("throughput time");
		}else{
			// Determine the selected checkbox is selected or not
			if((!cb.isSelected())&&listOfDurationTypes.contains("throughput time")){			
				listOfDurationTypes.remove("throughput time");
			}
		}
	}
	
	/**
	 * Returns the live list rather than a copy, so later toggles show up in it and changes by the
	 * caller alter the dialog's state.
	 */
	public ArrayList<String> getListOfDurationTypes(){
		return listOfDurationTypes;
	}
}
