/*
 * Shows a menu of event-log preprocessing actions and applies the chosen one, round after round,
 * until the user closes the menu without picking an action. showDialog builds a fresh panel for
 * the current log each round. The constructor fills that panel with trace and event counts, trace
 * and event attribute lists, and action buttons, some enabled only when the log has timestamps,
 * lifecycle transitions or promotable attributes. A button click records an action id and clears
 * the finished flag. When the dialog returns 0, ExecuteAction passes the log to the matching
 * LogPreprocessor method, reading selected attributes back from that same panel, and the
 * text-field name is written onto the result.
 */
package org.ralvovik.processprofiler3d.psen.preprocess;

import com.fluxicon.slickerbox.components.RoundedPanel;
import com.fluxicon.slickerbox.components.SlickerButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;

import org.deckfour.xes.extension.std.XConceptExtension;
import org.deckfour.xes.extension.std.XLifecycleExtension;
import org.deckfour.xes.extension.std.XTimeExtension;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.framework.util.ui.widgets.ProMList;
import org.ralvovik.framework.util.ui.widgets.ProMPropertiesPanel;
import org.ralvovik.framework.util.ui.widgets.ProMScrollPane;
import org.ralvovik.framework.util.ui.widgets.ProMScrollablePanel;
import org.ralvovik.framework.util.ui.widgets.ProMTextField;
import org.ralvovik.framework.util.ui.widgets.WidgetColors;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;

public class PreprocessMenuPanel extends ProMPropertiesPanel implements ActionListener {
	/**
	 * Action ids stored in selectedAction and dispatched by ExecuteAction; NO_ACTION matches no
	 * branch there, so it leaves the log unchanged and marks the menu as finished.
	 */
	private static final int NO_ACTION = -1;
	private static final int PROMOTE_EVENT_ATTRIBUTES = 0;
	private static final int MERGE_LIFECYCLE_EVENTS = 1;
	private static final int REMOVE_EVENT_ATTRIBUTES = 2;
	private static final int REMOVE_TRACE_ATTRIBUTES = 3;
	private static final int REMOVE_TRACES_BY_ATTRIBUTE = 4;
	private static final int CALCULATE_TRACE_TIMING_ATTRIBUTES = 5;
	private static final int CHECK_EVENT_ORDERING = 6;
	private static final int REMOVE_EVENTS_BY_ATTRIBUTE = 7;
	private static final int ADD_COHORT_ATTR = 8;
	private static final int SORT_EVENTS_BY_ATTR = 9;
	
	private static final long serialVersionUID = 2643942608122666179L;
	private SlickerButton btnPromoteAttrs;
	private SlickerButton btnMergeLifecycleEvents;
	private SlickerButton btnRemoveEvtAttrs;
	private SlickerButton btnTraceAttrs;
	private SlickerButton btnRemoveEventsByAttr;
	private SlickerButton btnRemoveTracesByAttr;
	private SlickerButton btnAddTimingAttrs;
	private SlickerButton btnAddCohortAttr;
	private SlickerButton btnCheckEvtOrder;
	private SlickerButton btnSortEvts;
	private SlickerButton btnRenameEvents;
	
	private ProMList<String> traceAttrList;
	private ProMList<String> eventAttrList;
	
	/**
	 * Holds the log given to the constructor; it is never replaced by a processed log, since
	 * showDialog keeps the running result in its own local.
	 */
	private XLog finalLog = null;
	private int selectedAction = NO_ACTION;
	/**
	 * Starts true so that closing the dialog without clicking any action ends the loop in
	 * showDialog; actionPerformed overwrites it on every click.
	 */
	private boolean bFinished = true;
	private ProMTextField tbxLogName;
	
	/**
	 * Returns the log after all applied actions, or null as soon as any round's dialog returns
	 * something other than 0, which discards every earlier round's result. Each round's output
	 * becomes the next round's input.
	 */
	public static XLog showDialog(UIPluginContext context, XLog log) {
		boolean bRepeat = true;
		XLog finalLog = log;
		while(bRepeat) { //iterate for repeated preprocessing actions
			// A new panel per round means the counts, attribute lists and button enablement always
			// reflect the log produced by the previous action.
			PreprocessMenuPanel glcp = new PreprocessMenuPanel(finalLog);
			int result = new PreprocessMenuDialog("Preprocess Event Log", glcp).ShowDialog(context);
			if(result == 0) {
				finalLog = ExecuteAction(context, finalLog, glcp.selectedAction, glcp);
				System.out.println("Preprocessing action completed.");
				// The name is set after the action, so it lands on the action's output even when
				// that is a new log object rather than the input.
				LPPAction.setAttributeValueLiteral(finalLog, XConceptExtension.KEY_NAME, glcp.getLogName());
			} else {
				finalLog = null;
				break;
			}
			// Loops again only if the last click in this round mapped to a real action; clicking a
			// button with no mapping, or none at all, ends the loop.
			bRepeat = !glcp.bFinished;
		}
		return finalLog; 
	}
	
	/**
	 * Sections are added in a fixed order, and the attribute lists are created during that order,
	 * so getSelectedEventAttrs and getSelectedTraceAttrs work only once construction completes. A
	 * missing or null name falls back to a default label.
	 */
	public PreprocessMenuPanel(XLog log) {
		super("Choose Preprocessing Action");
		this.finalLog = log;
		
		String logName = LPPAction.getAttributeValueLiteral(log, XConceptExtension.KEY_NAME);
		
		if(logName == null) {
			logName = "Preprocessed Event Log";
		}
		
		tbxLogName = this.addTextField("New Log Name");
		tbxLogName.setText(logName);
		
		addRoundedPanel(addTraceInfoSection(log));
		addRoundedPanel(addEventInfoSection(log));
		
		addRoundedPanel(addTraceAttrSection(log));
		addRoundedPanel(addEventAttrSection(log));
		
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBackground(this.getBackground());
		this.setPreferredSize(new Dimension(800,600));
	}
	
	public JPanel addTraceInfoSection(XLog log) {
		JPanel panelInfo = new JPanel();
		panelInfo.setLayout(new BoxLayout(panelInfo, BoxLayout.X_AXIS));
		panelInfo.setBackground(new Color(0,0,0,0));
		panelInfo.setOpaque(false);
		
		
		JPanel infoPanel = addTraceInfoPanel(log);
		JPanel btnPanel = addButtonPanelTraceInfo(log);
		
		panelInfo.add(Box.createHorizontalStrut(5));
		panelInfo.add(infoPanel);
		panelInfo.add(Box.createHorizontalStrut(5));
		panelInfo.add(btnPanel);
		panelInfo.add(Box.createHorizontalStrut(5));
		
		return panelInfo;
	}
	
	public JPanel addEventInfoSection(XLog log) {
		JPanel panelInfo = new JPanel();
		panelInfo.setLayout(new BoxLayout(panelInfo, BoxLayout.X_AXIS));
		panelInfo.setBackground(new Color(0,0,0,0));
		panelInfo.setOpaque(false);
		
		
		JPanel infoPanel = addEventInfoPanel(log);
		JPanel btnPanel = addButtonPanelEventInfo(log);
		
		panelInfo.add(Box.createHorizontalStrut(5));
		panelInfo.add(infoPanel);
		panelInfo.add(Box.createHorizontalStrut(5));
		panelInfo.add(btnPanel);
		panelInfo.add(Box.createHorizontalStrut(5));
		
		return panelInfo;
	}
	
	private JPanel addTraceAttrSection(XLog log) {
		JPanel panelTraceAttr = new JPanel();
		panelTraceAttr.setLayout(new BoxLayout(panelTraceAttr, BoxLayout.X_AXIS));
		panelTraceAttr.setBackground(new Color(0,0,0,0));
		panelTraceAttr.setOpaque(false);
		
		ProMList<String> traceList = addTraceAttributeList(log);
		panelTraceAttr.add(traceList);
		panelTraceAttr.add(addButtonPanelTraceAttr(log));
		return panelTraceAttr;
	}
	
	private JPanel addEventAttrSection(XLog log) {
		ProMList<String> eventList = addEventAttributeList(log);
		JPanel panelEventAttr = new JPanel();
		panelEventAttr.setLayout(new BoxLayout(panelEventAttr, BoxLayout.X_AXIS));
		panelEventAttr.setBackground(new Color(0,0,0,0));
		panelEventAttr.setOpaque(false);
		panelEventAttr.add(eventList);
		panelEventAttr.add(addButtonPanelEventAttr(log));
		return panelEventAttr;
	}
	
	/**
	 * Wraps jc through addProperty, then takes the last RoundedPanel in the properties panel, on
	 * the assumption that it is the one just created for jc. It strips the first two children of
	 * that panel, which hold the property label.
	 */
	public JPanel addRoundedPanel(JComponent jc) {
		this.addProperty("", jc); //add panel to property list
		//obtain rounded panel of this property
		ProMScrollablePanel pspx = this.getPropertiesPanel();
		RoundedPanel rp = null;
		// The loop does not break, so the last RoundedPanel wins. If there is none, rp stays null
		// and the removals below throw a NullPointerException.
		for(Component jcc : pspx.getComponents()) {
			if(jcc instanceof RoundedPanel) {
				rp = (RoundedPanel) jcc;
			}
		}
		
		//remove label
		rp.remove(0);
		// The first removal shifts the remaining children down, so removing index 0 again takes
		// what was originally the second child.
		rp.remove(0);
		
		return rp;
	}
	
	/**
	 * Copies the current selection of the event attribute list; ExecuteAction reads this only
	 * after the dialog returns, so the selection at that moment is what gets used.
	 */
	public Vector<String> getSelectedEventAttrs() {
		return new Vector<String>(eventAttrList.getSelectedValuesList());
	}
	
	public Vector<String> getSelectedTraceAttrs() {
		return new Vector<String>(traceAttrList.getSelectedValuesList());
	}
	
	/**
	 * Walks the nesting ProMScrollPane, then JViewport, then ProMScrollablePanel, and returns the
	 * first match; it returns null if the component tree has no such chain.
	 */
	public ProMScrollablePanel getPropertiesPanel() {
		for(Component jcc : this.getComponents()) {
			if(jcc instanceof ProMScrollPane) {
				ProMScrollPane psp = (ProMScrollPane) jcc;
				for(Component viewport : psp.getComponents()) {
					if(viewport instanceof JViewport) {
						for(Component panel : ((JViewport) viewport).getComponents()) {
							if(panel instanceof ProMScrollablePanel) {
								ProMScrollablePanel pspx = (ProMScrollablePanel) panel;
								return pspx;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	private JPanel addButtonPanelTraceAttr(XLog log) {
		LogAnalyser la = new LogAnalyser(log);
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.Y_AXIS));
		btnPanel.setBackground(new Color(0,0,0,0));
		btnPanel.setOpaque(false);
		// Timing attributes are derived from event timestamps, so the button stays disabled when
		// no event carries the standard timestamp key.
		boolean bHasEventTimestamp = la.calcAvailableEventAttrsTimestamp().contains(XTimeExtension.KEY_TIMESTAMP);
		
		btnTraceAttrs = new SlickerButton("Remove Trace Attributes");
		btnTraceAttrs.addActionListener(this);
		btnPanel.add(btnTraceAttrs);
		
		btnAddTimingAttrs = new SlickerButton("Add Timing Attributes");
		btnAddTimingAttrs.addActionListener(this);
		btnAddTimingAttrs.setEnabled(bHasEventTimestamp);
		btnPanel.add(btnAddTimingAttrs);
		
		btnAddCohortAttr = new SlickerButton("Add Cohort Attribute");
		btnAddCohortAttr.addActionListener(this);
		btnPanel.add(btnAddCohortAttr);
		
		return btnPanel;
	}
	
	private JPanel addButtonPanelEventAttr(XLog log) {
		LogAnalyser la = new LogAnalyser(log);
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.Y_AXIS));
		btnPanel.setBackground(new Color(0,0,0,0));
		btnPanel.setOpaque(false);
		
		// Promotion is offered only if at least one event attribute takes a single value within
		// some trace; see getPromotableEventAttributes.
		boolean bCanPromote = !getPromotableEventAttributes(la, log).isEmpty();
		
		
		btnPromoteAttrs = new SlickerButton("Promote Attributes");
		btnPromoteAttrs.addActionListener(this);
		btnPromoteAttrs.setEnabled(bCanPromote);
		btnPanel.add(btnPromoteAttrs);
		
		btnRemoveEvtAttrs = new SlickerButton("Remove Event Attributes");
		btnRemoveEvtAttrs.addActionListener(this);
		btnPanel.add(btnRemoveEvtAttrs);
		
		return btnPanel;
	}
	
	private JPanel addButtonPanelTraceInfo(XLog log) {
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.Y_AXIS));
		btnPanel.setBackground(new Color(0,0,0,0));
		btnPanel.setOpaque(false);
		
		btnRemoveTracesByAttr = new SlickerButton("Remove Traces by Attribute");
		btnRemoveTracesByAttr.addActionListener(this);
		btnPanel.add(btnRemoveTracesByAttr);
		
		return btnPanel;
	}
	
	private JPanel addButtonPanelEventInfo(XLog log) {
		LogAnalyser la = new LogAnalyser(log);
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.Y_AXIS));
		btnPanel.setBackground(new Color(0,0,0,0));
		btnPanel.setOpaque(false);
		
		// Merging needs the lifecycle transition attribute, and checking time order needs
		// timestamps, so each button is enabled only when its key appears among the log's event
		// attributes.
		boolean bCanMerge = la.calcAvailableEventAttrsLiteral().contains(XLifecycleExtension.KEY_TRANSITION);
		boolean bHasEventTimestamp = la.calcAvailableEventAttrsTimestamp().contains(XTimeExtension.KEY_TIMESTAMP);
		
		btnMergeLifecycleEvents = new SlickerButton("Merge Lifecycle Events");
		btnMergeLifecycleEvents.addActionListener(this);
		btnMergeLifecycleEvents.setEnabled(bCanMerge);
		btnPanel.add(btnMergeLifecycleEvents);
		
		btnRemoveEventsByAttr = new SlickerButton("Remove Events by Attribute");
		btnRemoveEventsByAttr.addActionListener(this);
		btnPanel.add(btnRemoveEventsByAttr);
		
		btnCheckEvtOrder = new SlickerButton("Check Event Time Ordering");
		btnCheckEvtOrder.addActionListener(this);
		btnCheckEvtOrder.setEnabled(bHasEventTimestamp);
		btnPanel.add(btnCheckEvtOrder);
		
		btnSortEvts = new SlickerButton("Sort Events");
		btnSortEvts.addActionListener(this);
		btnPanel.add(btnSortEvts);
		
		
		// This button has a listener, but actionPerformed maps no id to it, so a click sets
		// NO_ACTION and marks the menu finished.
		btnRenameEvents = new SlickerButton("Rename Events");
		btnRenameEvents.addActionListener(this);
		btnPanel.add(btnRenameEvents);

		return btnPanel;
	}
	
	private JPanel addTraceInfoPanel(XLog log) {
		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new BoxLayout(infoPanel,BoxLayout.Y_AXIS));
		infoPanel.setBackground(new Color(0,0,0,0));
		infoPanel.setOpaque(false);
		JLabel lblNumTraces = new JLabel();
		lblNumTraces.setForeground(WidgetColors.TEXT_COLOR);
		lblNumTraces.setText("" + log.size() + " traces");
		infoPanel.add(lblNumTraces);
		
		return infoPanel;
	}
	
	private JPanel addEventInfoPanel(XLog log) {
		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new BoxLayout(infoPanel,BoxLayout.Y_AXIS));
		infoPanel.setBackground(new Color(0,0,0,0));
		infoPanel.setOpaque(false);
		JLabel lblNumEvents = new JLabel();
		lblNumEvents.setForeground(WidgetColors.TEXT_COLOR);
		// Sums trace lengths; an empty log, or traces without events, shows 0 events.
		int numEvents = 0;
		for(XTrace trc : log) {
			numEvents+=trc.size();
		}
		lblNumEvents.setText("" + numEvents + " events");
		infoPanel.add(lblNumEvents);
		
		return infoPanel;
	}
	
	private ProMList<String> addEventAttributeList(XLog log) {
		Vector<String> l2 = getEventAttributes(log);
		DefaultListModel<String> lm2 = new DefaultListModel<String>();
		for(String s : l2) {
			lm2.addElement(s);
		}
		eventAttrList = new ProMList<String>("Event Attributes", lm2);
		eventAttrList.setPreferredSize(new Dimension(800,200));
		return eventAttrList;
	}
	
	private ProMList<String> addTraceAttributeList(XLog log) {
		Vector<String> l1 = getTraceAttributes(log);
		DefaultListModel<String> lm1 = new DefaultListModel<String>();
		for(String s : l1) {
			lm1.addElement(s);
		}
		traceAttrList = new ProMList<String>("Trace Attributes", lm1);
		traceAttrList.setPreferredSize(new Dimension(800,200));
		return traceAttrList;
	}
	
	public String getLogName() {
		return tbxLogName.getText();
	}
	
	/**
	 * Matches the event source by reference against each button; any other source, including the
	 * rename button, gives NO_ACTION. Only the most recent click counts, because both fields are
	 * overwritten every time.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		int actionId = NO_ACTION;
		if(evt.getSource() == btnPromoteAttrs) {
			actionId = PROMOTE_EVENT_ATTRIBUTES;
		} else if(evt.getSource() == btnMergeLifecycleEvents) {
			actionId = MERGE_LIFECYCLE_EVENTS;
		} else if(evt.getSource() == btnRemoveEvtAttrs) {
			actionId = REMOVE_EVENT_ATTRIBUTES;
		} else if(evt.getSource() == btnTraceAttrs) {
			actionId = REMOVE_TRACE_ATTRIBUTES;
		} else if(evt.getSource() == btnRemoveTracesByAttr) {
			actionId = REMOVE_TRACES_BY_ATTRIBUTE;
		} else if(evt.getSource() == btnAddTimingAttrs) {
			actionId = CALCULATE_TRACE_TIMING_ATTRIBUTES;
		} else if(evt.getSource() == btnCheckEvtOrder) {
			actionId = CHECK_EVENT_ORDERING;
		} else if(evt.getSource() == btnRemoveEventsByAttr) {
			actionId = REMOVE_EVENTS_BY_ATTRIBUTE;
		} else if(evt.getSource() == btnAddCohortAttr) {
			actionId = ADD_COHORT_ATTR;
		} else if(evt.getSource() == btnSortEvts) {
			actionId = SORT_EVENTS_BY_ATTR;
		}
		bFinished = actionId == NO_ACTION;
		selectedAction = actionId;
	}
	
	/**
	 * Dispatches on the action id and returns the input log unchanged for any id with no branch.
	 * pmp must be the panel whose dialog just closed, because the attribute-removal actions read
	 * that panel's list selections.
	 */
	public static XLog ExecuteAction(UIPluginContext ctx, XLog finalLog, int actionId, PreprocessMenuPanel pmp) {
		XLog result = finalLog;
		if(actionId == PROMOTE_EVENT_ATTRIBUTES) {
			result = LogPreprocessor.promoteEventAttributes(ctx, finalLog);
		} else if(actionId == MERGE_LIFECYCLE_EVENTS) {
			result = LogPreprocessor.mergeLifecycleEvents(ctx, finalLog);
		} else if(actionId == REMOVE_EVENT_ATTRIBUTES) {
			result = LogPreprocessor.removeEventAttributes(ctx, finalLog, pmp.getSelectedEventAttrs());
		} else if(actionId == REMOVE_TRACE_ATTRIBUTES) {
			result = LogPreprocessor.removeTraceAttributes(ctx, finalLog, pmp.getSelectedTraceAttrs());
		} else if(actionId == REMOVE_TRACES_BY_ATTRIBUTE) {
			result = LogPreprocessor.removeTracesByAttribute(ctx, finalLog);
			// For example, 100 input traces and 80 returned prints "Removed 20 traces of 100 from
			// log. 80 traces remaining."
			int numRemoved = finalLog.size() - result.size();
			System.out.println("Removed " + numRemoved + " traces of " + finalLog.size() + " from log. " + result.size() + " traces remaining.");
		} else if(actionId == CALCULATE_TRACE_TIMING_ATTRIBUTES) {
			result = LogPreprocessor.addTimingAttributes(ctx, finalLog);
		} else if(actionId == CHECK_EVENT_ORDERING) {
			result = LogPreprocessor.checkEventOrdering(ctx, finalLog);
		} else if(actionId == REMOVE_EVENTS_BY_ATTRIBUTE) {
			result = LogPreprocessor.removeEventsByAttribute(ctx, finalLog);
		} else if(actionId == ADD_COHORT_ATTR ) {
			result = LogPreprocessor.addCohortAttribute(ctx, finalLog);
		} else if(actionId == SORT_EVENTS_BY_ATTR ) {
			result = LogPreprocessor.sortEvents(ctx, finalLog);
		}
		return result;
	}
	
	/**
	 * Returns the log the panel was built from, not the result of any action.
	 */
	public XLog getFinalLog() {
		return finalLog;
	}
	
	/**
	 * Collects every event attribute whose events hold exactly one distinct value in at least one
	 * trace. For example, if one trace's events all have resource A and another trace's events
	 * have A and B, the first trace is enough to include resource. Output order follows HashSet
	 * iteration, not log order.
	 */
	public Vector<String> getPromotableEventAttributes(LogAnalyser la, XLog log) {
		Vector<String> gEventAttrs = new Vector<>(la.calcAvailableEventAttrs());
		
		HashSet<String> promoted = new HashSet<>();
		
		for(XTrace trace : log) {
			for(String s : gEventAttrs) {
				Vector<Object> vals = LPPAction.getAvailableValuesForEvents(trace, s);
				if(vals.size() == 1 && !promoted.contains(s)) {
					promoted.add(s);
				}
			}
		}

		return new Vector<String>(promoted);
		
	}
	
	/**
	 * Same result as the overload above, but builds its own LogAnalyser from the log.
	 */
	public Vector<String> getPromotableEventAttributes(XLog log) {
		LogAnalyser la = new LogAnalyser(log);
		Vector<String> gEventAttrs = new Vector<>(la.calcAvailableEventAttrs());
		
		HashSet<String> promoted = new HashSet<>();
		
		for(XTrace trace : log) {
			for(String s : gEventAttrs) {
				Vector<Object> vals = LPPAction.getAvailableValuesForEvents(trace, s);
				if(vals.size() == 1 && !promoted.contains(s)) {
					promoted.add(s);
				}
			}
		}

		return new Vector<String>(promoted);
		
	}
	
	public Vector<String> getEventAttributes(XLog log) {
		LogAnalyser la = new LogAnalyser(log);
		Vector<String> gEventAttrs = new Vector<>(la.calcAvailableEventAttrs());
		return gEventAttrs;
	}
	
	public Vector<String> getTraceAttributes(XLog log) {
		LogAnalyser la = new LogAnalyser(log);
		Vector<String> gTraceAttrs = new Vector<>(la.calcAvailableTraceAttrs());
		return gTraceAttrs;
	}
	
	/**
	 * Returns the eleven action buttons in a fixed order that differs from their on-screen order.
	 */
	public Vector<JButton> getButtons() {
		Vector<JButton> lst = new Vector<>();
		lst.add(btnPromoteAttrs);
		lst.add(btnMergeLifecycleEvents);
		lst.add(btnRemoveEvtAttrs);
		lst.add(btnTraceAttrs);
		lst.add(btnRemoveEventsByAttr);
		lst.add(btnRemoveTracesByAttr);
		lst.add(btnAddTimingAttrs);
		lst.add(btnAddCohortAttr);
		lst.add(btnCheckEvtOrder);
		lst.add(btnSortEvts);
		lst.add(btnRenameEvents);
		
		return lst;
	}
}
