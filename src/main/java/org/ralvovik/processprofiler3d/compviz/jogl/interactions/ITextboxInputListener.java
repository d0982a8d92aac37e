/*
 * Callback for when a text input box finishes its input.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

public interface ITextboxInputListener {
	public void OnTextInputFinished(JITextboxInput input);
}
