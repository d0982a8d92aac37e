/*
 * Links two IPerformanceStatisticsEnrichedNet objects, registering each under a fixed role key and
 * also keeping direct references for typed access.
 */
package org.ralvovik.processprofiler3d.psen.connections;

import org.ralvovik.framework.connections.impl.AbstractConnection;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;

public class PSENConnection extends AbstractConnection {

	public static final String PSEN = "psen";
	public static final String WTEN = "wten";
	
	private IPerformanceStatisticsEnrichedNet psen;
	private IPerformanceStatisticsEnrichedNet wten;
	
	public PSENConnection(IPerformanceStatisticsEnrichedNet psen, IPerformanceStatisticsEnrichedNet wten) {
		// Building the label calls toString on both nets, so a null argument throws
		// NullPointerException before anything is stored.
		super("PSEN connection for " + psen.toString() + " and " + wten.toString());
		this.put(PSEN, psen);
		this.put(WTEN, wten);
		// The fields duplicate the role entries, so the getters need no role lookup or cast.
		this.psen = psen;
		this.wten = wten;
	}
	
	public IPerformanceStatisticsEnrichedNet getPerformanceStatisticsEnrichedNet() {
		return this.psen;
	}
	
	public IPerformanceStatisticsEnrichedNet getWaitingTimeEnrichedNet() {
		return this.wten;
	}

}
