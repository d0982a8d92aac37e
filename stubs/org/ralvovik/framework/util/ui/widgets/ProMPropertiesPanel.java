// Stand-in for the host framework's widgets: a titled panel of labelled properties. The first property creates
// a scroll pane (ProMScrollPane -> viewport -> ProMScrollablePanel) holding one RoundedPanel per property: caption,
// gap, component. Children stack vertically; the constructor adds none, so subclasses may lay the panel out themselves.
package org.ralvovik.framework.util.ui.widgets;

import com.fluxicon.slickerbox.components.RoundedPanel;

import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ProMPropertiesPanel extends javax.swing.JPanel {

	private ProMScrollablePanel properties;

	public ProMPropertiesPanel(String title) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createTitledBorder(title));
	}

	public <E> ProMComboBox<E> addComboBox(String label, Collection<E> values) {
		return addProperty(label, new ProMComboBox<E>(values));
	}

	public ProMTextField addTextField(String label) {
		return addTextField(label, "");
	}

	public ProMTextField addTextField(String label, String text) {
		ProMTextField field = new ProMTextField();
		field.setText(text);
		return addProperty(label, field);
	}

	public <C extends JComponent> C addProperty(String label, C component) {
		if (properties == null) {
			properties = new ProMScrollablePanel();
			add(new ProMScrollPane(properties));
		}
		RoundedPanel row = new RoundedPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		row.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		JLabel caption = new JLabel(label);
		caption.setForeground(WidgetColors.TEXT_COLOR);
		row.add(caption);
		row.add(Box.createHorizontalStrut(10));
		row.add(component);
		properties.add(row);
		return component;
	}
}
