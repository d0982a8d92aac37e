/*
 * Builds an overlay panel that summarizes an alignment run. It shows how many traces the annotated
 * log holds against the original log, counts of aligned steps by kind, and the minimum, average
 * and maximum trace fitness. A button passes the Petri net and the annotated log to a
 * place-alignment task, which runs through a child of the overlay's plugin context.
 */
package org.ralvovik.processprofiler3d.psen.gui;

import com.fluxicon.slickerbox.components.SlickerButton;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.plugins.petrinet.replayresult.StepTypes;
import org.ralvovik.processprofiler3d.placealignment.RunnablePAA;
import org.ralvovik.processprofiler3d.psen.AlignedLog;
import org.ralvovik.processprofiler3d.psen.preprocess.LPPAction;

public class AnalysisReport extends ProMUIOverlay
{
	private Petrinet net;
	private XLog log;
	private XLog annotatedLog;
	
	/**
	 * results must have at least two entries, with the annotated log at index 1. The cast fails if
	 * any other type sits there.
	 */
	public AnalysisReport(Petrinet hierarchicalNet, XLog log, Object[] results)
	{
		this.net = hierarchicalNet;
		this.log = log; 
		this.annotatedLog = (XLog)results[1];
		this.overlayTitle = "Analysis Results:";
	}

	@Override
	protected JComponent CreateContentPanel()
	{
	    JPanel listPane = new JPanel();  
	    listPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
	    listPane.setBackground(ProMUIColors.BACKGROUND_GRAY);
	    listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS)); 
	    
	    // Shown as annotated over original, for example Traces: 95/100.
	    listPane.add(new JLabel("Traces: " + annotatedLog.size() + "/" + log.size()));
	    listPane.add(Box.createVerticalStrut(10));
	    //Calculate the min/max/avg trace fitness.
	    float minTraceFitness = 1.0f;
	    float maxTraceFitness = 0.0f;
	    float avgTraceFitness = 0.0f;
	    int fitTraces = 0;
	    int numTraces = 0;
	    // Traces without a Trace Fitness value still count toward numTraces, but not toward the
	    // fitness figures, which use fitTraces.
	    for(XTrace trc : annotatedLog)
	    {
	    	Double val = LPPAction.getAttributeValueContinuous(trc, "Trace Fitness");
	    	if (val != null)
	    	{
		    	float traceFitness = val.floatValue();
		    	minTraceFitness = Math.min(minTraceFitness, traceFitness);
		    	maxTraceFitness = Math.max(maxTraceFitness, traceFitness);
		    	avgTraceFitness += traceFitness;
		    	fitTraces++;
	    	}
	    	numTraces++;
	    }
	    if (numTraces > 0)
	    {
	    	int totalEvents = 0;
	    	int correctEvents = 0;
	    	int incorrectEvents = 0;
	    	int missingEvents = 0;
	    	int invisibleEvents = 0;
		    for(XTrace trc : annotatedLog)
		    {
		    	for(XEvent evt : trc)
		    	{
		    		// LMGOOD counts as fitting, MINVI as invisible, L as incorrect and MREAL as
		    		// missing. Other step kinds are left out of totalEvents, so a log holding only
		    		// other kinds shows N/A.
		    		StepTypes st = AlignedLog.getStepType(evt);
		    		if (st == StepTypes.LMGOOD)
		    		{
		    			correctEvents++;
		    			totalEvents++;
		    		}
		    		else if (st == StepTypes.MINVI)
		    		{
		    			invisibleEvents++;
		    			totalEvents++;
		    		}
		    		else if (st == StepTypes.L)
		    		{
		    			incorrectEvents++;
		    			totalEvents++;
		    		}
		    		else if (st == StepTypes.MREAL)
		    		{
		    			missingEvents++;
		    			totalEvents++;
		    		}
		    	}
		    }
		    if (totalEvents > 0)
		    {
		    	listPane.add(new JLabel("# fitting events: " + correctEvents));
		    	listPane.add(new JLabel("# invisible events: " + invisibleEvents));
		    	listPane.add(new JLabel("# incorrect events: " + incorrectEvents));
		    	listPane.add(new JLabel("# missing events: " + missingEvents));
		    }
		    else //No events
		    {
		    	listPane.add(new JLabel("# fitting events: N/A"));
		    	listPane.add(new JLabel("# invisible events: N/A"));
		    	listPane.add(new JLabel("# incorrect events: N/A"));
		    	listPane.add(new JLabel("# missing events: N/A"));
		    }
	    }
	    else //No traces
	    {
	    	listPane.add(new JLabel("# fitting events: N/A"));
	    	listPane.add(new JLabel("# invisible events: N/A"));
	    	listPane.add(new JLabel("# incorrect events: N/A"));
	    	listPane.add(new JLabel("# missing events: N/A"));
	    }
	    
	    listPane.add(Box.createVerticalStrut(10));
	    //Display the trace fitness.
	    if (fitTraces > 0)
	    {
	    	avgTraceFitness /= (float)fitTraces;
	    	listPane.add(new JLabel("Min Trace Fitness: " + minTraceFitness));
	    	listPane.add(new JLabel("Avg Trace Fitness: " + avgTraceFitness));
	    	listPane.add(new JLabel("Max Trace Fitness: " + maxTraceFitness));
	    }
	    else //No traces with a fitness value.
	    {
	    	listPane.add(new JLabel("Min Trace Fitness: N/A"));
	    	listPane.add(new JLabel("Avg Trace Fitness: N/A"));
	    	listPane.add(new JLabel("Max Trace Fitness: N/A"));
	    }
	    
	    
	    // A filler five pixels wide that can grow without limit vertically absorbs spare height,
	    // pushing the button to the bottom of the box.
	    Dimension minSize = new Dimension(5, 10);
	    Dimension prefSize = new Dimension(5, 100);
	    Dimension maxSize = new Dimension(5, Short.MAX_VALUE);
	    listPane.add(new Box.Filler(minSize, prefSize, maxSize));
	    
	    JButton btn = new SlickerButton("Show Place Alignment");
	    btn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				test();
			}
		});
	    listPane.add(btn);
	    
	    return listPane;
	}
	
	/**
	 * Holds the latest place-alignment task; each button click replaces it with a new one.
	 */
	private RunnablePAA paa = null;
	
	//Runs the place alignment on the annotated log in a child context.
	private void test()
	{
	    // The task gets its own child context and is handed to that context's executor rather than
	    // called directly.
	    paa = new RunnablePAA();
	    paa.ctxt = uis.getContext().createChildContext("Test");
	    paa.net = net;
	    paa.annotatedLog = annotatedLog;
	    paa.ctxt.getExecutor().execute(paa);	
	}
}
