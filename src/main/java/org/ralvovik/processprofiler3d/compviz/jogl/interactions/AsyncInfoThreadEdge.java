/*
 * Gathers the statistics for one transition, named by a string, on a background thread and hands
 * them to an info panel as one category per label. run picks a test overload by the concrete type
 * of the net. That overload fetches all values for the transition in one map, walks the sorted
 * labels and sorted classifier values, and formats each value it finds. Setting bAbort stops the
 * walk at the next classifier value.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.ralvovik.processprofiler3d.compviz.DataQualityDBInterface;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.datastructure.PerformanceStatisticsDB;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;

public class AsyncInfoThreadEdge extends AsyncInfoThread{
	private IPerformanceStatisticsEnrichedNet psnet;
	/**
	 * Time units handed to TimeSpan.ToStringExp, largest first; shared by all instances, filled by
	 * the first constructor and reused after.
	 */
	private static Vector<TimeUnit> tus = null;
	private String trans = null;
	
	public AsyncInfoThreadEdge(String trans, IPerformanceStatisticsEnrichedNet psnet, JIPSENBaseInfo baseInfo) {
		super(baseInfo);
		this.trans = trans;
		this.psnet = psnet;

		if(tus == null) {
			tus = new Vector<TimeUnit>();
			tus.add(TimeUnit.DAYS);
			tus.add(TimeUnit.HOURS);
			tus.add(TimeUnit.MINUTES);
			tus.add(TimeUnit.SECONDS);
			tus.add(TimeUnit.MILLISECONDS);
		}
	}
	
	@Override
	public void run() {
		// If the net is neither type, run returns at once, no data reaches the panel and
		// bProcessingDone stays false.
		if(psnet instanceof PerformanceStatisticsDB) {
			PerformanceStatisticsDB db = (PerformanceStatisticsDB) psnet;
			test(db);	
		}
		else if(psnet instanceof DataQualityDBInterface) {
			DataQualityDBInterface db = (DataQualityDBInterface) psnet;
			test(db);
		}
	}
	
	public void test(PerformanceStatisticsDB db) {
		Vector<InfoPanelCategory> lines = new Vector<InfoPanelCategory>();
		Date startTime = new Date();
					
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

		// Keys are "classifier x transition x label"; e.g. classifier A, transition t7 and label
		// cost give "Axt7xcost".
		HashMap<String, Double> tmp = db.getTransitionLabelValueGroupsOptT(trans);
		
		for(String labelName : labelNames) {
			InfoPanelCategory ipc = new InfoPanelCategory(labelName);
			for(String classifierValue : classifierValues) {
				// An abort returns before SetData, so the panel gets nothing from this run and
				// bProcessingDone stays false.
				if(bAbort) return;
				String idx = classifierValue + "x" + trans + "x" + labelName;
				// Pairs with no entry in the map are skipped, so a category can end up with no
				// lines but is still added.
				if(tmp.containsKey(idx)) {
					double val = tmp.get(idx);
					String valueStr = FormatValueString(psnet,labelName,classifierValue,val);
					
					ipc.dataLines.add("  " + classifierValue + ": " + valueStr);			
				}
			}
			lines.add(ipc);
							
		}
		
		Date endTime = new Date();
		TimeSpan ts = new TimeSpan(startTime, endTime);
		System.out.println("Info data gathered in " + ts.ToString(TimeUnit.MILLISECONDS) + "ms");
		// The done flag is set before the data is handed to the panel.
		bProcessingDone = true;
		baseInfo.SetData(lines);
	}
	
	/**
	 * Same walk as the other overload, with values taken from the data quality database; labels
	 * and classifier values still come from the net.
	 */
	public void test(DataQualityDBInterface db) {
		Vector<InfoPanelCategory> lines = new Vector<InfoPanelCategory>();
		Date startTime = new Date();
					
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

		HashMap<String, Double> tmp = db.getTransitionLabelValueGroupsOptT(trans);
		
		for(String labelName : labelNames) {
			InfoPanelCategory ipc = new InfoPanelCategory(labelName);
			for(String classifierValue : classifierValues) {
				if(bAbort) return;
				String idx = classifierValue + "x" + trans + "x" + labelName;
				if(tmp.containsKey(idx)) {
					double val = tmp.get(idx);
					String valueStr = FormatValueString(psnet,labelName,classifierValue,val);
					
					ipc.dataLines.add("  " + classifierValue + ": " + valueStr);			
				}
			}
			lines.add(ipc);
							
		}
		
		Date endTime = new Date();
		TimeSpan ts = new TimeSpan(startTime, endTime);
		System.out.println("Info data gathered in " + ts.ToString(TimeUnit.MILLISECONDS) + "ms");
		bProcessingDone = true;
		baseInfo.SetData(lines);
	}
	
	/**
	 * Time-span labels are cast to a whole number, dropping the fraction, and formatted by
	 * TimeSpan over the unit list with the argument 4. Other values keep at most four decimals and
	 * drop trailing zeros, so 2.50000 becomes "2.5" and 3.14159 becomes "3.1416".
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
}
