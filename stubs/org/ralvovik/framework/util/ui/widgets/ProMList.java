// Stand-in for the host framework's widgets: a titled, scrolling list that shows the caller's model as it changes.
package org.ralvovik.framework.util.ui.widgets;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

public class ProMList<T> extends JPanel {

	private final JList<T> list;

	public ProMList(String title, ListModel<T> model) {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(title));
		list = new JList<T>(model);
		add(new JScrollPane(list));
	}

	public List<T> getSelectedValuesList() {
		return list.getSelectedValuesList();
	}
}
