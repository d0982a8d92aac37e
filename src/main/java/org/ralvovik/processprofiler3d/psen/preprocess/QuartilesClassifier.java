/*
 * Computes the minimum, mean, median, maximum, sample standard deviation and quartiles of a list
 * of doubles, then sets outlier fences at 1.5 times the interquartile range. Each fence is pulled
 * in to the most extreme value that lies inside it. All of this happens in the constructor, and
 * the results are read from public fields afterwards. ClassifyValue then sorts any value into one
 * of six bands by comparing it against q0 to q4.
 */
package org.ralvovik.processprofiler3d.psen.preprocess;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class QuartilesClassifier {
	
	public double	min		= 0.0;
	public double	avg		= 0.0;
	public double	median	= 0.0;
	public double 	max		= 0.0;
	public double	stdDev	= 0.0;
		
	public double q0, q1, q2, q3, q4;
	public double iqr = 0.0;
	
	public QuartilesClassifier(Vector<Double> data) {
		if(data.size() > 0)
		{
			// The sort works in place on the caller's vector. The minimum, maximum, median and
			// both half-lists all depend on this sorted order.
			Collections.sort(data);
			
			min 	= data.firstElement();
			avg 	= GetAverage(data);
			median	= GetMedian(data);
			max		= data.lastElement();
			stdDev	= GetStandardDeviation(data, avg);
			
			List<Double> data1;
			List<Double> data2;
			
			// With one element, both halves are that element, so q1 equals q3 and iqr is 0.
			if(data.size() == 1) {
				data1 = new Vector<Double>(data);
				data2 = new Vector<Double>(data);
			} else {
				if(data.size() % 2 == 1) {
					// lower and upper halves both exclude the median element
					data1 = data.subList(0, data.size() / 2);
					data2 = data.subList(data.size() / 2 + 1, data.size());
				}
				else {
					// For an even size such as 6, half is 3.0, so data1 covers indices 0 to 2 and
					// data2 covers 3 to 5.
					double half = data.size() / 2.0;
					data1 = data.subList(0, (int) Math.floor(half));
					data2 = data.subList((int) Math.ceil(half), (int) Math.ceil(half) + (int) Math.floor(half));
				}
			}		
			q1 = GetMedian(data1);
			q3 = GetMedian(data2);
			
			iqr = q3 - q1;
		}
		// These lines also run for empty data. In that case q1, q3 and iqr are all 0, so every
		// fence ends up at 0.
		q0	= q1 - (iqr * 1.5);
		q2	= median;
		q4	= q3 + (iqr * 1.5);
		
		// Each bound starts at the opposite extreme, so any value inside the fences narrows it.
		// Example: for 1,2,3,4,5,6,100, q1 is 2 and q3 is 6, the fences are -4 and 12, and 100 is
		// skipped, so q0 becomes 1 and q4 becomes 6.
		double minNO = max;
		double maxNO = min;
		
		for(double d : data)
		{
			if(d < q0 || d > q4)
				continue;
			
			minNO = Math.min(minNO, d);
			maxNO = Math.max(maxNO, d);			
		}
		
		q0 = Math.max(minNO, q0);
		q4 = Math.min(maxNO, q4);
	}
	
	protected double GetAverage(List<Double> lst)
	{
		if(lst.size() == 0)
			return 0.0;
		
		double total = 0.0;
		int count = 0;
		
		for(double d : lst) {
			total += d;
			count++;
		}				
		return total / (double) count;
	}
	
	/**
	 * Returns 0 for an empty list. For an even count it returns the midpoint of the two middle
	 * values, so 1,3,5,7 gives 3 + 2 = 4.
	 */
	protected double GetMedian(List<Double> lst)
	{
		if(lst.size() == 0)
			return 0.0;
		
		int mod = lst.size() % 2;
		
		if(mod == 0)
		{			
			int half = lst.size() / 2;
			int id1 = half - 1;
			int id2 = half;
			
			double ldiff = lst.get(id2) - lst.get(id1);
			return lst.get(id1) + (ldiff / 2.0);
		}
		else 
		{
			int id = (int) Math.floor(lst.size() * 0.5);
			return lst.get(id);
		}
	}
	
	/**
	 * Computes the sample deviation by dividing by n-1. A list with fewer than two values yields
	 * 0.
	 */
	protected double GetStandardDeviation(List<Double> lst, double avg)
	{
		double std = 0.0;
		if(lst.size() > 1)
		{
			double sum = 0.0;
			for(double ts : lst) {
				sum += (ts - avg) * (ts - avg);
			}
			std = Math.sqrt(sum / (double) (lst.size() - 1));
		}
		return std;
	}
	
	/**
	 * Returns 0 to 5.
	 */
	public int ClassifyValue(double val) {
		
		// The bands are: below q0 gives 0, then [q0,q1) gives 1 and so on. q4 is inclusive, so the
		// largest non-outlier gets 4, and anything above q4 gets 5.
		if(val < q0) return 0;
		if(val < q1) return 1;
		if(val < q2) return 2;
		if(val < q3) return 3;
		if(val <= q4) return 4;
		
		return 5;
	}
}
