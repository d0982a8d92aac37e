// Stand-in for the host framework's zoomable views: a component with a scale that tells listeners when it changes.
package org.ralvovik.framework.util.ui.scalableview;

import javax.swing.JComponent;

public interface ScalableComponent {

	interface UpdateListener {
	}

	JComponent getComponent();

	double getScale();

	void setScale(double scale);

	void addUpdateListener(UpdateListener listener);

	void removeUpdateListener(UpdateListener listener);
}
