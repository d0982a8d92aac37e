/*
 * Builds a table of per-transition statistics column by column and writes it out as a CSV file.
 * The constructor adds two header columns from the net's sorted labels and classifier values. Each
 * addStatsFor call appends one column for a transition, with one cell per label and classifier
 * pair in the same sorted order, so rows line up across columns. WriteToCSV then transposes the
 * columns into rows.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.datastructure.PerformanceStatisticsDB;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;

public class CSVDataExporter {

	/**
	 * Each inner vector is a column: two header cells followed by one cell per label and
	 * classifier pair.
	 */
	protected Vector<Vector<String>> dataLines = new Vector<Vector<String>>();
	private Vector<TimeUnit> tus = new Vector<TimeUnit>();
	
	
	public CSVDataExporter(IPerformanceStatisticsEnrichedNet psnet) {
		tus.add(TimeUnit.DAYS);
		tus.add(TimeUnit.HOURS);
		tus.add(TimeUnit.MINUTES);
		tus.add(TimeUnit.SECONDS);
		tus.add(TimeUnit.MILLISECONDS);
		dataLines.add(StatsList(psnet));
		dataLines.add(StatsListCat(psnet));
	}
	
	/**
	 * Appends a column for a scene transition, using its local id and label.
	 */
	public void addStatsFor(JSOPnTransition trans, IPerformanceStatisticsEnrichedNet psnet) {
		dataLines.add(StatsListVal(trans, psnet));
	}
	
	/**
	 * Appends a column for a transition given by label and id strings.
	 */
	public void addStatsFor(String translabel, String transID, IPerformanceStatisticsEnrichedNet psnet) {
		dataLines.add(StatsListVal(translabel, transID, psnet));
	}
	
	private Vector<String> StatsList(IPerformanceStatisticsEnrichedNet psnet) {
		Vector<String> lines = new Vector<String>();
		
		lines.add("LocalID");
		lines.add("Label");
		
		Vector<String> labelNames = new Vector<String>();
		for(PSENLabel l : psnet.getLabels()) {
			labelNames.add(l.getLabelName());
		}
		Collections.sort(labelNames);
		
		Vector<String> classifierValues = new Vector<String>();
		for(String s : psnet.getClassifierValues()) {	
			classifierValues.add(s);
		}
		Collections.sort(classifierValues);
		
		// The label name repeats once per classifier value, so with labels cost and time and
		// classifiers A and B this column reads LocalID, Label, cost, cost, time, time.
		for(String labelName : labelNames) {
			for(String classifierValue : classifierValues) {
				lines.add(labelName);
			}
		}
		
		
		return lines;
	}
	
	private Vector<String> StatsListCat(IPerformanceStatisticsEnrichedNet psnet) {
		Vector<String> lines = new Vector<String>();
		
		lines.add("None");
		lines.add("Cohort");
						
		Vector<String> labelNames = new Vector<String>();
		for(PSENLabel l : psnet.getLabels()) {
			labelNames.add(l.getLabelName());
		}
		Collections.sort(labelNames);
		
		Vector<String> classifierValues = new Vector<String>();
		for(String s : psnet.getClassifierValues()) {	
			classifierValues.add(s);
		}
		Collections.sort(classifierValues);
		
		for(String labelName : labelNames) {
			for(String classifierValue : classifierValues) {
				// Pairs with the label column: the same example gives None, Cohort, A, B, A, B.
				lines.add(classifierValue);
			}
		}
		
		return lines;
	}
	
	private Vector<String> StatsListVal(String translabel, String trans, IPerformanceStatisticsEnrichedNet psnet) {
		Vector<String> lines = new Vector<String>();
		
		lines.add(trans);	
		lines.add(translabel);
		
		Vector<String> labelNames = new Vector<String>();
		for(PSENLabel l : psnet.getLabels()) {
			labelNames.add(l.getLabelName());
		}
		Collections.sort(labelNames);
		
		Vector<String> classifierValues = new Vector<String>();
		for(String s : psnet.getClassifierValues()) {	
			classifierValues.add(s);
		}
		Collections.sort(classifierValues);
		
		String tId = trans;
		for(String labelName : labelNames) {
			// The net must be a PerformanceStatisticsDB, or this cast throws.
			PerformanceStatisticsDB db = (PerformanceStatisticsDB)psnet;
			// This map holds one label's values and is keyed by classifier value alone.
			HashMap<String, Double> hm = db.getTransitionLabelValueGroups(tId, labelName);
			for(String classifierValue : classifierValues) {		
				String idx = classifierValue;
				if(hm.containsKey(idx)) {
					double val = hm.get(idx);
					String valueStr = FormatValueString(psnet,labelName,classifierValue,val);
					lines.add(valueStr);			
				}
				else {
					// A dash fills pairs with no value, which keeps this column as long as the
					// header columns.
					String valueStr = "-";
					lines.add(valueStr);	
				}
			}
		}
				
		return lines;
	}
	
	private Vector<String> StatsListVal(JSOPnTransition trans, IPerformanceStatisticsEnrichedNet psnet) {
		Vector<String> lines = new Vector<String>();
		
		lines.add(trans.orgTransition.getLocalID().toString());	
		lines.add(trans.getLabel());
		
		Vector<String> labelNames = new Vector<String>();
		for(PSENLabel l : psnet.getLabels()) {
			labelNames.add(l.getLabelName());
		}
		Collections.sort(labelNames);
		
		Vector<String> classifierValues = new Vector<String>();
		for(String s : psnet.getClassifierValues()) {	
			classifierValues.add(s);
		}
		Collections.sort(classifierValues);
		
		String tId = trans.orgTransition.getLocalID().toString();
		for(String labelName : labelNames) {
			PerformanceStatisticsDB db = (PerformanceStatisticsDB)psnet;
			HashMap<String, Double> hm = db.getTransitionLabelValueGroups(tId, labelName);
			for(String classifierValue : classifierValues) {		
				String idx = classifierValue;
				if(hm.containsKey(idx)) {
					double val = hm.get(idx);
					String valueStr = FormatValueString(psnet,labelName,classifierValue,val);
					lines.add(valueStr);			
				}
				else {
					String valueStr = "-";
					lines.add(valueStr);	
				}
			}
		}
				
		return lines;
	}
	
	
	/**
	 * Time-span labels are cast to a whole number and formatted by TimeSpan over days down to
	 * milliseconds with the argument 4; other values keep at most four decimals.
	 */
	public String FormatValueString(IPerformanceStatisticsEnrichedNet psnet, String labelName, String classifierValue, double val) {
		DecimalFormat df = new DecimalFormat("#.####");
		boolean isTimeSpan = psnet.getLabelByName(labelName).isTimeSpan();
		if(isTimeSpan) {
			TimeSpan ts = new TimeSpan((long)val);
			return ts.ToStringExp(tus, 4);					
		}
		else {								
			return df.format(val);
		}					
	}
		
	
	/**
	 * Row j joins cell j of every column, each in double quotes followed by ", ", and ends with
	 * CRLF; with the example above the first row is "LocalID", "None", then each transition's id.
	 */
	public void WriteToCSV(String filePath) throws IOException{
		System.out.println("Exporting model to : " + filePath);
		FileOutputStream fos = new FileOutputStream(filePath);
		Writer out = new OutputStreamWriter(fos, "UTF8");   	
		int j;
		// The row count comes from the first column, so a shorter column makes get throw; columns
		// stay equal while the net's labels and classifier values do not change between calls.
		for(j=0;j<dataLines.firstElement().size();j++) {
			String line = "";
			for(int i=0;i<dataLines.size();i++) {
				String val = dataLines.get(i).get(j);
				line += "\"" + val + "\", ";
			}
			out.write(line + "\r\n");
		}
		out.close();
	}

}
