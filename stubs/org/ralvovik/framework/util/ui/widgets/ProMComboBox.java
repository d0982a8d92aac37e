// Stand-in for the host framework's widgets: a combo box over a copy of the given values; it fires its own action events.
package org.ralvovik.framework.util.ui.widgets;

import java.util.Collection;
import java.util.Vector;

import javax.swing.JComboBox;

public class ProMComboBox<E> extends JComboBox<E> {

	public ProMComboBox(Collection<E> values) {
		super(new Vector<E>(values));
	}

	public void addAllItems(Collection<? extends E> values) {
		for (E value : values) {
			addItem(value);
		}
	}
}
