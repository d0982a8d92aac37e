/*
 * Gathers, on a background thread, the statistics of one scene transition keyed by its local id
 * and feeds them to an info panel one category at a time. Labels and classifier values are sorted,
 * and all values for the transition come from one database lookup. After each label the panel gets
 * a copy of the categories built so far, so it fills in while the walk runs.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.datastructure.PerformanceStatisticsDB;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;

public class AsyncInfoThreadTransition extends AsyncInfoThread{
	private IPerformanceStatisticsEnrichedNet psnet;
	private static Vector<TimeUnit> tus = null;
	private JSOPnTransition trans = null;
	
	public AsyncInfoThreadTransition(JSOPnTransition trans, IPerformanceStatisticsEnrichedNet psnet, JIPSENBaseInfo baseInfo) {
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
		// The net must be a PerformanceStatisticsDB; any other type makes this cast throw, and the
		// thread ends before sending any data.
		PerformanceStatisticsDB db = (PerformanceStatisticsDB) psnet;
		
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

		String tId = trans.orgTransition.getLocalID().toString();
		HashMap<String, Double> tmp = db.getTransitionLabelValueGroupsOptT(tId);
		
		for(String labelName : labelNames) {
			InfoPanelCategory ipc = new InfoPanelCategory(labelName);
			for(String classifierValue : classifierValues) {
				// An abort leaves the panel with the categories already sent and bProcessingDone
				// false.
				if(bAbort) return;
				String idx = classifierValue + "x" + tId + "x" + labelName;
				if(tmp.containsKey(idx)) {
					double val = tmp.get(idx);
					String valueStr = FormatValueString(psnet,labelName,classifierValue,val);
					
					ipc.dataLines.add("  " + classifierValue + ": " + valueStr);			
				}
			}
			lines.add(ipc);
			// A fresh copy is sent each time, so later adds to lines do not change a vector the
			// panel already holds.
			baseInfo.SetData(new Vector<InfoPanelCategory>(lines));				
		}
		
		Date endTime = new Date();
		TimeSpan ts = new TimeSpan(startTime, endTime);
		System.out.println("Info data gathered in " + ts.ToString(TimeUnit.MILLISECONDS) + "ms");
		// Set only after the last category has been sent.
		bProcessingDone = true;
	}
	
	/**
	 * Formats like the edge thread: time-span labels go through TimeSpan with the shared unit
	 * list, and other values get up to four decimals.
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
