/*
 * Defines the scaling modes that set the min and max bounds given to data-map values; each mode
 * carries a numeric id and a display name, and getModeByName maps a display name back to its
 * constant.
 */
package org.ralvovik.processprofiler3d.compviz;

public enum DataMapNormalization {
	// scaling modes
	LocalSum(0, "Local Sum"), LocalMax(1, "Local Max"), GlobalMax(2, "Global Max"), SubnetMax(3,
	        "Subnet Max"), One(4, "One");

	private final int modeId;
	private final String modeName;

	private DataMapNormalization(int id, String name) {
		this.modeId = id;
		this.modeName = name;
	}

	public String getModeName() {
		return this.modeName;
	}

	/**
	 * Matching is exact and case-sensitive, and any unknown name falls back to LocalSum; a null
	 * name throws NullPointerException because equals is called on it.
	 */
	public static DataMapNormalization getModeByName(String n) {
		if (n.equals("Local Sum")) {
			return LocalSum;
		} else if (n.equals("Local Max")) {
			return LocalMax;
		} else if (n.equals("Subnet Max")) {
			return SubnetMax;
		} else if (n.equals("Global Max")) {
			return GlobalMax;
		} else if (n.equals("One")) {
			return One;
		} else {
			return LocalSum;
		}
	}
}
