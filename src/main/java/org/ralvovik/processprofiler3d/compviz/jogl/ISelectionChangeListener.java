/*
 * Callback that JoglSelection runs after each add, remove or clear.
 */
package org.ralvovik.processprofiler3d.compviz.jogl;

public interface ISelectionChangeListener {
	void onSelectionChanged();
}
