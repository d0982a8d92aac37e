package org.ralvovik.processprofiler3d.psen.classification;

import java.util.Vector;

import org.deckfour.xes.model.XTrace;

/**
 * A cohort in a classifier's tree, built from its definition. This base class is the root, which
 * holds every trace; the subclasses test one trace attribute.
 */
public class ClassificationCohort {

	public String attrName;
	private CohortDefinition definition;
	private ClassificationCohort parent = null;
	private Vector<ClassificationCohort> children = new Vector<ClassificationCohort>();
	/**
	 * The id stays -1 until setID, which only this package can call.
	 */
	private int id = -1;

	public ClassificationCohort(CohortDefinition definition) {
		this.definition = definition;
		// A null definition makes the root, which has no attribute name.
		this.attrName = definition == null ? null : definition.attrName;
	}

	public boolean isPartOfCohort(XTrace trace) {
		return true;
	}

	public String getName() {
		return definition == null ? "Root" : definition.name;
	}

	public CohortDefinition getCohortDefinition() {
		return definition;
	}

	public int getID() {
		return id;
	}

	void setID(int id) {
		this.id = id;
	}

	/** The root is level 0, its children level 1, and so on. */
	public int getLevel() {
		// Walks up through the parents, so the cost grows with depth.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public ClassificationCohort getParent() {
		return parent;
	}

	public Vector<ClassificationCohort> getChildren() {
		return children;
	}

	public void addChild(ClassificationCohort child) {
		child.parent = this;
		children.add(child);
	}

	/** Whether v lies between start and end, each bound included or not. */
	protected static boolean inRange(double v, double start, double end, boolean inclStart, boolean inclEnd) {
		// For example, with start 10, end 20, the start excluded and the end included, 10 is out
		// and 20 is in.
		return (inclStart ? v >= start : v > start) && (inclEnd ? v <= end : v < end);
	}
}
