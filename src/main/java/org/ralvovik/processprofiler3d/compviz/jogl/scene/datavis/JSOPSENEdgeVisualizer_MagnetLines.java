/*
 * Shows edge data as magnet lines between the layer's transition pairs. InitVisualisations has to
 * run first: it makes sure every pair has a magnet line group built for its current endpoints,
 * keeping one only if it is a JSODataVisMagnetLineGroup that NeedsUpdate does not flag, and
 * otherwise disposing and rebuilding it. VisualizeEdgeData then clears the layer's line map. For
 * each pair that has a group, it adds one line per classifier with a value in the first data map
 * and registers the group as a layer element.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import java.util.Set;

import org.ralvovik.processprofiler3d.compviz.TransitionDataMapDouble;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENEdgeVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransitionPair;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.MagnetLineMeshCreator;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class JSOPSENEdgeVisualizer_MagnetLines extends JSOPSENEdgeVisualizer_Base
{	
	public JSOPSENEdgeVisualizer_MagnetLines(JSOPSENEdgeVisualizationLayer ev)
	{
		super(ev);			
	}
	
	@Override
	public void InitVisualisations(JSOSubNet snet, IPerformanceStatisticsEnrichedNet wtic, VisualisationDataPipeline edp)
	{		
				
		// Lifts both endpoints one unit in y; the same lifted points go to NeedsUpdate and to the
		// mesh creator, so the check and the built geometry agree.
		JoglVectord3 offY = new JoglVectord3(0, 1, 0);
						
		for (JSOPnTransitionPair tp : ev.getVisElements(wtic))
	    {
			JoglVectord3 sourcePosV = tp.sourceNode.getPosition();
			JoglVectord3 targetPosV = tp.targetNode.getPosition();
					
			// For a self-loop the two endpoints would coincide, so they move to the node's left
			// and right edges: a node at x 10 with width 8 gives 6 and 14.
			if (tp.sourceNode == tp.targetNode)
			{
				double nodeWidth = tp.sourceNode.getSize().getX() * 0.5;
				
				JoglVectord3 nodePos = sourcePosV;					
				
				sourcePosV = JoglVectord3.Add(nodePos, new JoglVectord3(-nodeWidth,0, 0));
				targetPosV = JoglVectord3.Add(nodePos, new JoglVectord3(+nodeWidth,0, 0));					
			}
						
			// Number of points along each line: 7 by default, 40 when high-quality geometry is
			// set.
			int numPoints = 7;
			
			if (edp.gSettings.bHQGeometry)
			{
				numPoints = 40;
			}
			
			if (ev.mgroups.containsKey(tp.localIDs))
			{
				JSODataVisMagnetLineGroupBase existing = ev.mgroups.get(tp.localIDs);
								
				if (existing instanceof JSODataVisMagnetLineGroup)
				{
					JSODataVisMagnetLineGroup magnetGroup = (JSODataVisMagnetLineGroup) existing;
					
					if (magnetGroup.NeedsUpdate(JoglVectord3.Add(sourcePosV,offY), JoglVectord3.Add(targetPosV, offY), ev.magnetLineArcHeight, numPoints))
					{						
						// The entry is removed before disposal, so the check below then builds a
						// replacement.
						ev.mgroups.remove(tp.localIDs);
						existing.Dispose();
					}
				}
				else
				{
					// Any other group type is always replaced.
					ev.mgroups.remove(tp.localIDs);
					existing.Dispose();				
				}
			}
						
			// Reached when no group existed or one was just removed.
			if (!ev.mgroups.containsKey(tp.localIDs))
			{
				// Create new magnet line group!
				MagnetLineMeshCreator mlmc = new MagnetLineMeshCreator(JoglVectord3.Add(sourcePosV,offY), JoglVectord3.Add(targetPosV, offY), ev.magnetLineArcHeight, numPoints);
					
				JSODataVisMagnetLineGroup group = new JSODataVisMagnetLineGroup(snet, tp.sourceNode, tp.targetNode, tp.localIDs, mlmc, ev.magnetLineArcHeight);
				group.setLabel(tp.sourceNode.getLabel() + " - " + tp.targetNode.getLabel());
				
				ev.mgroups.put(tp.localIDs, group);
			}
	    }
	}
	
	@Override
	public void VisualizeEdgeData(IPerformanceStatisticsEnrichedNet wtic, VisualisationDataPipeline edp)
	{
		Set<String> classifiers = wtic.getClassifierValues();
		
		// Cleared so that lines from earlier calls do not remain in the map.
		ev.mlines.clear();
		
		for (JSOPnTransitionPair tp : ev.getVisElements(wtic))
	    {							
			AddMagnetLines(edp.map1, classifiers, tp, edp);			
	    }
	}
		
	private void AddMagnetLines(TransitionDataMapDouble map, Set<String> classifiers, JSOPnTransitionPair tp, VisualisationDataPipeline edp)
	{											
		// Pairs without a group, which happens when InitVisualisations has not run for them, are
		// skipped without a message.
		if (!ev.mgroups.containsKey(tp.localIDs)) return;
		
		JSODataVisMagnetLineGroupBase group = ev.mgroups.get(tp.localIDs);
		// Clearing first stops repeated calls from piling up lines in the group.
		group.ClearMagnetLines();
				
		int validValues = 0;
		
		for (String classifier : classifiers)
	    {							
			if (map.hasValue(tp.localIDs, classifier))					
			{            													
				Double value = map.getValueR(tp.localIDs, classifier);	
				
				if (value != null)
				{
					// Values outside plus or minus 1.1 are only logged; the line is still added.
					if (value > 1.1 || value < -1.1) System.out.println("MagnetLine value for "+ tp.getTransitionPairLabel() + " ("+classifier + " out of visualization range: " + value);									
								
					JSODataVisMagnetLineBase line = group.AddCohortValue(value, 
							edp.cohortColors.getColorForCohort(classifier), classifier);
				
					// The key joins parent and cohort references, so a later line with the same
					// key replaces the earlier one.
					ev.mlines.put(line.getParentRef() + line.getCohortRef() , line);
					
					validValues++;
				}
			}		
	    }				
		
		group.updateAABB();
		
		// The contains check keeps a single entry per group across repeated calls.
		if (!ev.elements.contains(group)) ev.elements.add(group);
	}
	
}
