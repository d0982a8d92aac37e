/*
 * Callback for when a dropdown box reports a chosen entry.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

public interface IDropDownListener {
	public void OnDropDownSelected(JIDropdownBox dropdown, String selected);
}
