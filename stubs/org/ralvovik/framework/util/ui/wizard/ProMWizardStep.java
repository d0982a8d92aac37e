// Stand-in for the host framework's wizards: one step, which shows a component for the model and, once it can,
// applies what the user entered to the model.
package org.ralvovik.framework.util.ui.wizard;

import javax.swing.JComponent;

public interface ProMWizardStep<M> {

	String getTitle();

	JComponent getComponent(M model);

	boolean canApply(M model, JComponent component);

	M apply(M model, JComponent component);
}
