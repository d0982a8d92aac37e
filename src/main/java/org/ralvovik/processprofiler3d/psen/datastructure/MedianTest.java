package org.ralvovik.processprofiler3d.psen.datastructure;

import com.google.common.collect.TreeMultiset;

import java.sql.Connection;
import java.sql.Types;

import org.h2.api.AggregateFunction;

/**
 * H2 aggregate for the median. H2 creates an instance per aggregation and calls add for each row.
 */
public class MedianTest implements AggregateFunction  {

	private final TreeMultiset<Double> list = TreeMultiset.create();

	/**
	 * This method must be public.
	 */
	public MedianTest() {
	}

	public void init(Connection conn)  {
	}

	public int getType(int[] inputType)  {
		return Types.DOUBLE;
	}

	public void add(Object value)  {
		list.add( (Double) value);
	}

	public Object getResult()  {
		final Double[] v1 = new Double[list.size()];
		Double[] v = list.toArray(v1);
		// An empty group yields 0.0 rather than SQL NULL.
		if( list.size() == 0) {
			return 0.0;
		}

		// list is sorted
		// if odd number of elements -> take middle element
		// if even number of elements -> take average of the middle two
		if( list.size() % 2 == 0) {
			final int id1 = list.size() / 2;
			final int id2 = id1 - 1;
			final double val1 = v[id1];
			final double val2 = v[id2];
			return val1 + (val2 - val1) * 0.5;
		} else {
			// Odd count example: sorted {2,4,7} gives id=1, so the result is 4.
			final int id = (list.size() - 1) / 2;
			return (double) v[id];
		}
	}
}
