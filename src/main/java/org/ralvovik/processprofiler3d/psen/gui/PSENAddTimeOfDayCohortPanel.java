package org.ralvovik.processprofiler3d.psen.gui;

import com.fluxicon.slickerbox.factory.SlickerFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.deckfour.xes.model.XLog;
import org.ralvovik.framework.util.ui.widgets.ProMComboBox;
import org.ralvovik.framework.util.ui.widgets.ProMPropertiesPanel;
import org.ralvovik.framework.util.ui.widgets.ProMTextField;
import org.ralvovik.framework.util.ui.widgets.WidgetColors;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;
import org.ralvovik.processprofiler3d.psen.classification.ClassificationCohortTimeOfDay;
import org.ralvovik.processprofiler3d.psen.classification.CohortClassifier;
import org.ralvovik.processprofiler3d.psen.classification.CohortDefinitionTimeOfDay;

/**
 * Dialog panel that allows the user to add a time-of-day cohort to a given CohortClassifier.
 */
public class PSENAddTimeOfDayCohortPanel extends ProMPropertiesPanel implements ActionListener {
	/**
	 * Dialog panel for a cohort defined by a range of hours in the day, with separate inclusive
	 * flags for the start and end bounds.
	 */
	private static final long serialVersionUID = 5888441569703132935L;

	private ProMComboBox<String> cbxAttribute;
	private ProMTextField name;
	private ProMTextField start;
	private ProMTextField end;
	
	private CohortClassifier mycc;
	private XLog myLog = null;
	private LogAnalyser la = null;
	private JCheckBox cbxInclStart;
	private JCheckBox cbxInclEnd;
	

	/**
	 * Shows a dialog that allows the user to define a new time-of-day cohort.
	 * 
	 * @param cc CohortClassifier with default cohorts.
	 * @param log XLog from which the profiles get extracted.
	 */
	public static void showDialog(CohortClassifier cc, XLog log) {
		int id = cc.getNumCohorts();
		PSENAddTimeOfDayCohortPanel todcp = new PSENAddTimeOfDayCohortPanel(cc, log, id);
		int result=AddCohortPane.showDialog(todcp);

		// Any result other than 0 counts as cancel. An invalid entry is discarded without telling
		// the user.
		if (result!=0)
			return;
		if (todcp.isDataValid(cc))
			todcp.addCohortTo(cc);
	}

	public String getAttribute(){
		return ((String)cbxAttribute.getSelectedItem());
	}
	
	/**
	 * @return Returns the name that the user has entered as the cohort's name.
	 */
	public String getCohortName(){
		return name.getText();
	}

	/**
	 * @return Returns the starting time in hours as an integer value.
	 */
	public int getStartHour() {
		// Integer.parseInt throws NumberFormatException for empty or non-numeric text; isDataValid
		// takes that as invalid input, so addCohortTo only sees numbers.
		return Integer.parseInt(start.getText());
	}

	/**
	 * @return Returns the ending time in hours as an integer value.
	 */
	public int getEndHour() {
		return Integer.parseInt(end.getText());
	}

	public Vector<String> getAttributes() {
		Vector<String> lst =  new Vector<String>(ClassificationCohortTimeOfDay.getAvailableAttributes(la));
		Collections.sort(lst);
		return lst;
	}

	/**
	 * Constructor for the dialog to define a new time-of-day cohort.
	 * 
	 * @param cc CohortClassifier object to which the new cohort will be added.
	 * @param log XLog from which the profiles get extracted.
	 * @param id Cohort ID. It will be used to automatically generate a suggested cohort name according to the schema 'cohort1', 'cohort2', and so on.
	 */
	public PSENAddTimeOfDayCohortPanel(CohortClassifier cc, XLog log, int id) {
		super("Add Classifier Cohort");
		mycc = cc;
		myLog = log;
		la = new LogAnalyser(myLog);
		
		BoxLayout layout = new BoxLayout(this, BoxLayout.Y_AXIS);
		this.setLayout(layout);
		this.setAlignmentY(Component.TOP_ALIGNMENT);
		
		cbxAttribute = addComboBox("Attribute",getAttributes());
		name = addTextField("Name", "cohort"+(id+1));

		{
			JPanel startPanel = new JPanel();
			startPanel.setOpaque(false);
			startPanel.setBackground(new Color(60,60,60,0));
			BoxLayout startLayout = new BoxLayout(startPanel, BoxLayout.X_AXIS);
			startPanel.setLayout(startLayout);
			JPanel endPanel = new JPanel();
			endPanel.setOpaque(false);
			endPanel.setBackground(new Color(60,60,60,0));
			BoxLayout endLayout = new BoxLayout(endPanel, BoxLayout.X_AXIS);
			endPanel.setLayout(endLayout);

			start = new ProMTextField();
			// The defaults 0 and 1 give a valid one-hour range starting at midnight.
			start.setText("0");
			start.setAlignmentX(Component.LEFT_ALIGNMENT); 
			startPanel.add(start);
			end = new ProMTextField();
			end.setText("1");
			end.setAlignmentX(Component.LEFT_ALIGNMENT);
			endPanel.add(end);
			
			// Both bounds start out exclusive. The flags are only read in addCohortTo.
			cbxInclStart = SlickerFactory.instance().createCheckBox("Inclusive", false);
			cbxInclStart.setOpaque(false);
			cbxInclStart.setForeground(WidgetColors.TEXT_COLOR);
			cbxInclStart.setAlignmentX(Component.LEFT_ALIGNMENT);
			cbxInclStart.setBackground(startPanel.getBackground());
			cbxInclStart.addActionListener(this);
			startPanel.add(cbxInclStart);
			cbxInclEnd = SlickerFactory.instance().createCheckBox("Inclusive", false);
			cbxInclEnd.setOpaque(false);
			cbxInclEnd.setForeground(WidgetColors.TEXT_COLOR);
			cbxInclEnd.setAlignmentX(Component.LEFT_ALIGNMENT);
			cbxInclEnd.setBackground(endPanel.getBackground());
			cbxInclEnd.addActionListener(this);
			endPanel.add(cbxInclEnd);
			
			addProperty("Start Time", startPanel);
			addProperty("End Time", endPanel);
		}

		this.setPreferredSize(new Dimension(1000,300));
	}

	/**
	 * Method to check whether the data entered in the panel is valid.
	 * 
	 * @param cc CohortClassifier object to which the new cohort will be added.
	 * @return True, if data is valid, false if not.
	 */
	public boolean isDataValid(CohortClassifier cc){
		String cname = getCohortName();
		int startHrs;
		int endHrs;
		try {
			startHrs = getStartHour();
			endHrs = getEndHour();
		} catch (NumberFormatException e) {
			return false;
		}

		boolean bDataIsValid = true;
		// Hours must lie in 0 to 24. The value 24 is allowed so a range can run to the end of the
		// day.
		if((startHrs < 0) || (startHrs > 24))
			bDataIsValid = false;
		if((endHrs < 0) || (endHrs > 24))
			bDataIsValid = false;
		// A range that wraps past midnight, such as 22 to 2, is rejected. It must be entered as
		// two separate cohorts.
		if(endHrs < startHrs)
			bDataIsValid = false;
		if(cc.getCohortNames().contains(cname))
			bDataIsValid = false;
		return bDataIsValid;
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// The checkbox state is only read when the cohort is created, so no event needs handling.
		if ((event.getSource() == cbxInclStart) || (event.getSource() == cbxInclEnd)) {
			// nothing
		}
	}

	/**
	 * Adds a new cohort to the specified CohortClassifier object.
	 * 
	 * @param cc CohortClassifier object to which the new cohort will be added.
	 */
	public void addCohortTo(CohortClassifier cc) {
		String cname = getCohortName();
		int startHrs = getStartHour();
		int endHrs = getEndHour();

		cc.addCohort(new CohortDefinitionTimeOfDay(cname, getAttribute(), startHrs, endHrs, cbxInclStart.isSelected(), cbxInclEnd.isSelected()));
	}
}
