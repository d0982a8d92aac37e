/*
 * Checks an event log and a Petri net, works out per-place alignment figures, and shows them in a
 * tabbed report dialog. replayALog first requires unique trace names. It then needs initial and
 * final markings that are neither null nor empty, and then a log carrying alignment annotation,
 * before it calls PlaceAlignmentCalculator.Analyse. The resulting list goes to
 * CreateAnalysisSummary, which builds four tabs. Each tab is a scrollable panel around a JTable
 * whose table model reads the same list and whose cells are coloured by
 * PlaceAlignmentCellRenderer. When the analysis goes ahead, the returned array holds two nulls, so
 * the dialog is the only visible output.
 */
package org.ralvovik.processprofiler3d.placealignment;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.deckfour.xes.model.XLog;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.contexts.uitopia.annotations.UITopiaVariant;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.framework.util.ui.widgets.helper.ProMUIHelper;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.psen.AlignedLog;
import org.ralvovik.processprofiler3d.psen.LogAnalyser;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.gui.SlickerOptionPane;
import org.ralvovik.processprofiler3d.psen.plugins.PP3DPluginBase;
import org.ralvovik.processprofiler3d.psen.preprocess.PlaceAlignmentAnalysisReport;

public class PlaceAlignmentAnalysis extends PP3DPluginBase {

	/**
	 * Plugin entry that analyses how well the places of a Petri net align
	 * with an aligned event log and shows the results in a report dialog.
	 * 
	 * @param context
	 * @param hierarchicalNet
	 * @param log
	 * @return
	 */

	@Plugin(
	// Plugin name.
			name = "Process Profiler 3D: Analyse Place Alignment",
			// Labels of the (object) parameters
			parameterLabels = { "Petri Net", "Event Log" },
			// Labels of the returned objects
			returnLabels = { "Performance Statistics Enriched Net",
					"ConvertedLog" },
			// Types of returned objects
			returnTypes = { IPerformanceStatisticsEnrichedNet.class,
					XLog.class },
			userAccessible = true,
			// Short help description.
			help = "This plug-in analyses the quality of alignment of places in a process model to a process log.")
	@UITopiaVariant(affiliation = "Example University", author = "Jane Doe", email = "jane.doe@university.example")
	public Object[] replayALog(UIPluginContext context,
			Petrinet hierarchicalNet, XLog log) {

		// Supplies both the trace-name uniqueness check and the analyser handed to
		// AlignedLog.CheckLogIsAligned further down.
		LogAnalyser la = new LogAnalyser(log);
		// perform the check

		Object[] results = null;
		// Stays null unless the analysis actually runs; a null list here skips the report dialog
		// at the end.
		Vector<PlaceAlignmentInfo> paiLst = null;

		// Duplicate trace names stop everything before any marking is looked up; results stays
		// null, so the first future result is cancelled below and null is returned.
		if (!la.areTraceNamesUnique())
		{
			ProMUIHelper
					.showErrorMessage(
							"Trace names in log are not unique! Cannot analyse.",
							"Error");
			System.out
					.println("Trace names in log are not unique! Cannot analyse.");
		} else {
			// Each marking failure below cancels the first future result and returns at once, so
			// the later checks never run.
			Marking initMarking = getInitialMarking(context, hierarchicalNet);
			if (initMarking == null) {
				ProMUIHelper
						.showErrorMessage(
								"Initial Marking for petrinet could not be found or created! Cannot simulate replay.",
								"Error");
				System.out
						.println("Initial Marking for petrinet could not be found or created! Cannot simulate replay.");
				context.getFutureResult(0).cancel(true);
				return null;
			}
			// An empty initial marking is rejected the same way as a missing one, because replay
			// cannot start from no tokens.
			if (initMarking.isEmpty()) {
				ProMUIHelper
						.showErrorMessage(
								"Initial Marking for petrinet is empty! Cannot simulate replay.",
								"Error");
				System.out
						.println("Initial Marking for petrinet is empty! Cannot simulate replay.");
				context.getFutureResult(0).cancel(true);
				return null;
			}

			// The final marking is checked only after the initial one has passed both of its
			// tests.
			Marking finalMarking = getFinalMarking(context, hierarchicalNet);
			if (finalMarking == null) {
				ProMUIHelper
						.showErrorMessage(
								"Final Marking for petrinet could not be found or created! Cannot simulate replay.",
								"Error");
				System.out
						.println("Final Marking for petrinet could not be found or created! Cannot simulate replay.");
				context.getFutureResult(0).cancel(true);
				return null;
			}
			if (finalMarking.isEmpty()) {
				ProMUIHelper
						.showErrorMessage(
								"Final Marking for petrinet is empty! Cannot simulate replay.",
								"Error");
				System.out
						.println("Final Marking for petrinet is empty! Cannot simulate replay.");
				context.getFutureResult(0).cancel(true);
				return null;
			}

			// Only an aligned log is analysed. Otherwise a message is shown, but results is still
			// set to a two-element array, so nothing is cancelled and, with paiLst still null, no
			// report appears.
			if (AlignedLog.CheckLogIsAligned(la)) {
				// The net is wrapped in PetriNetDataSource because the calculator works on
				// INetDataSource rather than on Petrinet directly.
				paiLst = PlaceAlignmentCalculator.Analyse(
						new PetriNetDataSource(hierarchicalNet), log,
						initMarking, finalMarking);

				// Two slots match the two returnTypes declared in the Plugin annotation; both are
				// left null.
				results = new Object[2];

				results[0] = null;
				results[1] = null;
			} else {
				SlickerOptionPane
						.showMessageDialog(
								context.getGlobalContext().getUI(),
								"Log has no alignment annotation! Cannot analyse place alignment.");
				results = new Object[2];

				results[0] = null;
				results[1] = null;
			}
		}
		// results is null here only when the trace names were not unique, because every marking
		// failure has already returned.
		if (results == null) {
			context.getFutureResult(0).cancel(true);
		}
		else if (paiLst != null) {
			// The report is built and shown only on the path where
			// PlaceAlignmentCalculator.Analyse ran.
			JComponent listPane = CreateAnalysisSummary(paiLst);
			PlaceAlignmentAnalysisReport paar = new PlaceAlignmentAnalysisReport(
					"Place Alignment", listPane);
			paar.ShowDialog(context);
		}
		return results;
	}

	/**
	 * Tabs are added in a fixed order, and setMnemonicAt takes a tab index. Indices 0 to 3 must
	 * therefore follow the addTab order, and inserting or removing a tab shifts every later
	 * mnemonic.
	 */
	public JComponent CreateAnalysisSummary(Vector<PlaceAlignmentInfo> paiLst) {
		JTabbedPane tabbedPane = new JTabbedPane();

		JComponent panel8 = PlaceAlignmentAnalysis
				.CreateScrollableTab(CreateAnalysisSummaryPanelQual(paiLst));
		tabbedPane.addTab("Qual", null, panel8,
				"Quality metrics");
		// Key 1 selects the first tab, the quality table; keys 2 to 4 select the following tabs in
		// order.
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_1);

		JComponent panel3 = PlaceAlignmentAnalysis
				.CreateScrollableTab(CreateAnalysisSummaryPanelProb(paiLst));
		tabbedPane.addTab("Prob", null, panel3,
				"Incorrect ordering probabilities");
		tabbedPane.setMnemonicAt(1, KeyEvent.VK_2);

		JComponent panel6 = PlaceAlignmentAnalysis
				.CreateScrollableTab(CreateAnalysisSummaryPanelDetailsQual(paiLst));
		tabbedPane.addTab("DetailQual", null, panel6,
				"Arc quality metrics");
		tabbedPane.setMnemonicAt(2, KeyEvent.VK_3);

		JComponent panel7 = PlaceAlignmentAnalysis
				.CreateScrollableTab(CreateAnalysisSummaryPanelDetailsProb(paiLst));
		tabbedPane.addTab("DetailProb", null, panel7,
				"Arc incorrect ordering probabilities");
		tabbedPane.setMnemonicAt(3, KeyEvent.VK_4);

		return tabbedPane;
	}

	/**
	 * Puts the given panel inside a JScrollPane, which sits in a container with a preferred size
	 * of 500 by 400. Large tables then scroll instead of stretching the dialog.
	 */
	private static JComponent CreateScrollableTab(JPanel listPane2) {
		JPanel listPane = new JPanel();
		listPane.setPreferredSize(new Dimension(500, 400));
		// A page-axis BoxLayout with a single child lets the scroll pane take up the container's
		// space.
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
		JScrollPane jsp = new JScrollPane(listPane2);
		listPane.add(jsp);
		return listPane;
	}

	/**
	 * Builds a table over PlaceAlignmentTableModel, using the same label, header and renderer
	 * layout as the other panel builders.
	 */
	private static JPanel CreateAnalysisSummaryPanelAbs(
			Vector<PlaceAlignmentInfo> paiLst) {
		JPanel listPane = new JPanel();
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
		PlaceAlignmentTableModel patm = new PlaceAlignmentTableModel(paiLst);
		// The case count comes from the table model and is shown as a label above the table.
		listPane.add(new JLabel("Total Case #: " + patm.getNumCases()));
		JTable table = new JTable(patm);
		// The renderer is set on every column, so each cell can take its colour from the model's
		// getCellStatus.
		for (int i = 0; i < patm.getColumnCount(); i++) {
			table.getColumnModel().getColumn(i)
					.setCellRenderer(new PlaceAlignmentCellRenderer());
		}
		// The header is added by hand because the table is not the viewport of a scroll pane here,
		// and JTable shows its header automatically only in that case.
		listPane.add(table.getTableHeader());
		listPane.add(table);
		return listPane;
	}

	/**
	 * Same layout as the builder above, but over PlaceAlignmentTableModelRel.
	 */
	private static JPanel CreateAnalysisSummaryPanelRel(
			Vector<PlaceAlignmentInfo> paiLst) {
		JPanel listPane = new JPanel();
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
		PlaceAlignmentTableModelRel patm = new PlaceAlignmentTableModelRel(
				paiLst);
		listPane.add(new JLabel("Total Case #: " + patm.getNumCases()));
		JTable table = new JTable(patm);
		for (int i = 0; i < patm.getColumnCount(); i++) {
			table.getColumnModel().getColumn(i)
					.setCellRenderer(new PlaceAlignmentCellRenderer());
		}
		listPane.add(table.getTableHeader());
		listPane.add(table);
		return listPane;
	}

	/**
	 * Feeds the first tab, labelled Qual, using PlaceAlignmentTableModelQual.
	 */
	private static JPanel CreateAnalysisSummaryPanelQual(
			Vector<PlaceAlignmentInfo> paiLst) {
		JPanel listPane = new JPanel();
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
		PlaceAlignmentTableModelQual patm = new PlaceAlignmentTableModelQual(
				paiLst);
		listPane.add(new JLabel("Total Case #: " + patm.getNumCases()));
		JTable table = new JTable(patm);
		for (int i = 0; i < patm.getColumnCount(); i++) {
			table.getColumnModel().getColumn(i)
					.setCellRenderer(new PlaceAlignmentCellRenderer());
		}
		listPane.add(table.getTableHeader());
		listPane.add(table);
		return listPane;
	}

	/**
	 * Feeds the second tab, labelled Prob, using PlaceAlignmentTableModelProb.
	 */
	private static JPanel CreateAnalysisSummaryPanelProb(
			Vector<PlaceAlignmentInfo> paiLst) {
		JPanel listPane = new JPanel();
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
		PlaceAlignmentTableModelProb patm = new PlaceAlignmentTableModelProb(
				paiLst);
		listPane.add(new JLabel("Total Case #: " + patm.getNumCases()));
		JTable table = new JTable(patm);
		for (int i = 0; i < patm.getColumnCount(); i++) {
			table.getColumnModel().getColumn(i)
					.setCellRenderer(new PlaceAlignmentCellRenderer());
		}
		listPane.add(table.getTableHeader());
		listPane.add(table);
		return listPane;
	}

	/**
	 * Same layout, over PlaceAlignmentTableModelDetail.
	 */
	private static JPanel CreateAnalysisSummaryPanelDetails(
			Vector<PlaceAlignmentInfo> paiLst) {
		JPanel listPane = new JPanel();
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
		PlaceAlignmentTableModelDetail patm = new PlaceAlignmentTableModelDetail(
				paiLst);
		listPane.add(new JLabel("Total Case #: " + patm.getNumCases()));
		JTable table = new JTable(patm);
		for (int i = 0; i < patm.getColumnCount(); i++) {
			table.getColumnModel().getColumn(i)
					.setCellRenderer(new PlaceAlignmentCellRenderer());
		}
		listPane.add(table.getTableHeader());
		listPane.add(table);
		return listPane;
	}

	/**
	 * Same layout, over PlaceAlignmentTableModelDetailRel.
	 */
	private static JPanel CreateAnalysisSummaryPanelDetailsRel(
			Vector<PlaceAlignmentInfo> paiLst) {
		JPanel listPane = new JPanel();
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
		PlaceAlignmentTableModelDetailRel patm = new PlaceAlignmentTableModelDetailRel(
				paiLst);
		listPane.add(new JLabel("Total Case #: " + patm.getNumCases()));
		JTable table = new JTable(patm);
		for (int i = 0; i < patm.getColumnCount(); i++) {
			table.getColumnModel().getColumn(i)
					.setCellRenderer(new PlaceAlignmentCellRenderer());
		}
		listPane.add(table.getTableHeader());
		listPane.add(table);
		return listPane;
	}

	/**
	 * Feeds the third tab, labelled DetailQual, using PlaceAlignmentTableModelDetailQual.
	 */
	private static JPanel CreateAnalysisSummaryPanelDetailsQual(
			Vector<PlaceAlignmentInfo> paiLst) {
		JPanel listPane = new JPanel();
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
		PlaceAlignmentTableModelDetailQual patm = new PlaceAlignmentTableModelDetailQual(
				paiLst);
		listPane.add(new JLabel("Total Case #: " + patm.getNumCases()));
		JTable table = new JTable(patm);
		for (int i = 0; i < patm.getColumnCount(); i++) {
			table.getColumnModel().getColumn(i)
					.setCellRenderer(new PlaceAlignmentCellRenderer());
		}
		listPane.add(table.getTableHeader());
		listPane.add(table);
		return listPane;
	}

	/**
	 * Feeds the fourth tab, labelled DetailProb, using PlaceAlignmentTableModelDetailProb.
	 */
	private static JPanel CreateAnalysisSummaryPanelDetailsProb(
			Vector<PlaceAlignmentInfo> paiLst) {
		JPanel listPane = new JPanel();
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
		PlaceAlignmentTableModelDetailProb patm = new PlaceAlignmentTableModelDetailProb(
				paiLst);
		listPane.add(new JLabel("Total Case #: " + patm.getNumCases()));
		JTable table = new JTable(patm);
		for (int i = 0; i < patm.getColumnCount(); i++) {
			table.getColumnModel().getColumn(i)
					.setCellRenderer(new PlaceAlignmentCellRenderer());
		}
		listPane.add(table.getTableHeader());
		listPane.add(table);
		return listPane;
	}
}
