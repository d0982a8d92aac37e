/*
 * Describes a named statistic on a node: its aggregation type, whether it measures a time span,
 * and a numeric lid that the label store assigns and the SQL queries bind as labelName.
 */
package org.ralvovik.processprofiler3d.psen.datastructure;

public class PSENLabel {

	/**
	 * Aggregation type codes from 0 to 5; getSQLAggOperator maps each code to the name of an SQL
	 * aggregate.
	 */
	public static final int MIN = 0;
	public static final int MEAN = 1;
	public static final int MAX = 2;
	public static final int COUNT = 3;
	public static final int SUM = 4;
	public static final int MEDIAN = 5;

	private String labelName;
	private int aggregationType;
	private String nodeName;
	private boolean bTimeSpan = false;

	/**
	 * Stays -1 until PerformanceDBLabelStore.addLabel sets it, and labels on the same node share
	 * one lid.
	 */
	public int lid = -1;
	
	public PSENLabel(final String myName, final String nodeName, final int aggType, final boolean bTimeSpan) {
		this.labelName = myName;
		this.nodeName = nodeName;
		this.aggregationType = aggType;
		this.bTimeSpan = bTimeSpan;
	}

	public String getLabelName() {
		return this.labelName;
	}

	public String getNodeName() {
		return this.nodeName;
	}

	public int getAggregationType() {
		return this.aggregationType;
	}

	public boolean isTimeSpan() {
		return this.bTimeSpan;
	}

	public void setLabelName(final String myName) {
		this.labelName = myName;
	}

	public void setLabelType(final int myType) {
		this.aggregationType = myType;
	}

	public String getSQLAggOperator()
	{
		if (this.aggregationType == PSENLabel.MIN) {
			return "MIN";
		} else if (this.aggregationType == PSENLabel.MEAN) {
			return "AVG";
		} else if (this.aggregationType == PSENLabel.MAX) {
			return "MAX";
		} else if (this.aggregationType == PSENLabel.COUNT) {
			return "COUNT";
		} else if (this.aggregationType == PSENLabel.SUM) {
			return "SUM";
		} else if (this.aggregationType == PSENLabel.MEDIAN) {
			return "MEDIAN";
		}
		// Any code outside 0 to 5, such as 6, yields an empty string rather than an operator name.
		return "";
	}
}
