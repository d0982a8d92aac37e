/*
 * Keeps one magnet-line group per transition pair in the edge layer's shared mgroups map, keyed by
 * the pair's localIDs, and fills those groups with per-classifier values. InitVisualisations must
 * run first: it discards groups whose kind or geometry no longer matches and creates the missing
 * ones. VisualizeEdgeData then rebuilds the layer's mlines index, refilling each group from map1
 * and registering it in the layer's elements.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import java.util.Set;

import org.ralvovik.processprofiler3d.compviz.TransitionDataMapDouble;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENEdgeVisualizationLayer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransitionPair;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.VisualisationDataPipeline;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class JSOPSENEdgeVisualizer_MagnetLinesNew extends JSOPSENEdgeVisualizer_Base
{
	public JSOPSENEdgeVisualizer_MagnetLinesNew(JSOPSENEdgeVisualizationLayer ev)
	{
		super(ev);
	}

	@Override
	public void InitVisualisations(JSOSubNet snet, IPerformanceStatisticsEnrichedNet wtic, VisualisationDataPipeline edp)
	{
		// This one-unit upward offset is used only when asking an existing group whether it must
		// be rebuilt.
		JoglVectord3 offY = new JoglVectord3(0, 1, 0);
		for(JSOPnTransitionPair tp : ev.getVisElements(wtic))
		{
			JoglVectord3 sourcePosV = tp.sourceNode.getPosition();
			JoglVectord3 targetPosV = tp.targetNode.getPosition();
			
			//self loop
			if(tp.sourceNode == tp.targetNode)
			{
				// A self loop would have identical endpoints, so they are spread to the node's
				// left and right edges; a node 4 wide gives X offsets of -2 and +2.
				double nodeWidth = tp.sourceNode.getSize().getX() * 0.5;
				JoglVectord3 p = sourcePosV;
				sourcePosV = JoglVectord3.Add(p, new JoglVectord3(-nodeWidth, 0, 0));
				targetPosV = JoglVectord3.Add(p, new JoglVectord3(nodeWidth, 0, 0));				
			}
			
			if(ev.mgroups.containsKey(tp.localIDs))
			{
				JSODataVisMagnetLineGroupBase existingGroup = ev.mgroups.get(tp.localIDs);
				if(existingGroup instanceof JSODataVisMagnetLineGroupNew)
				{
					JSODataVisMagnetLineGroupNew mgroup = (JSODataVisMagnetLineGroupNew) existingGroup;
					if(mgroup.NeedsUpdate(
							JoglVectord3.Add(sourcePosV, offY), 
							JoglVectord3.Add(targetPosV, offY), 
							ev.magnetLineArcHeight))
					{
						ev.mgroups.remove(tp.localIDs);
						existingGroup.Dispose();						
					}
				}
				else
				{
					// A group of any other kind is always discarded so that the new-style group
					// below replaces it.
					ev.mgroups.remove(tp.localIDs);
					existingGroup.Dispose();
				}
			}
			
			// Also true for a group just removed above, so stale and missing groups are both
			// rebuilt here.
			if(!ev.mgroups.containsKey(tp.localIDs))
			{
				JSODataVisMagnetLineGroupNew group = new JSODataVisMagnetLineGroupNew(
							snet, tp.sourceNode, tp.targetNode, tp.localIDs, ev.magnetLineArcHeight
				);
				group.setLabel(tp.sourceNode.getLabel() + " - " + tp.targetNode.getLabel());
				ev.mgroups.put(tp.localIDs, group);
			}
		}
	}

	@Override
	public void VisualizeEdgeData(IPerformanceStatisticsEnrichedNet wtic, VisualisationDataPipeline edp)
	{
		Set<String> classifiers = wtic.getClassifierValues();
		ev.mlines.clear();
		
		for(JSOPnTransitionPair tp : ev.getVisElements(wtic))
		{
			AddMagnetLines(edp.map1, classifiers, tp, edp);
		}
	}

	private void AddMagnetLines(TransitionDataMapDouble map, Set<String> classifiers, JSOPnTransitionPair tp,
			VisualisationDataPipeline edp)
	{
		// Pairs without a group, for example before InitVisualisations has run, are skipped.
		if(!ev.mgroups.containsKey(tp.localIDs))
			return;
		
		JSODataVisMagnetLineGroupBase group = ev.mgroups.get(tp.localIDs);
		group.ClearMagnetLines();
		
		int validValues = 0;
		for(String classifier : classifiers)
		{
			if(map.hasValue(tp.localIDs, classifier))
			{
				Double value = map.getValueR(tp.localIDs, classifier);
				if(value != null)
				{
					// Values beyond -1.1 or 1.1 are only logged; they are still added as lines
					// below.
					if(value > 1.1 || value < -1.1)
						System.out.println("MagnetLine value for " + tp.getTransitionPairLabel() + " (" + classifier + " out of visualization range: " + value);
					
					JSODataVisMagnetLineBase magnetLine = group.AddCohortValue(
							value, 
							edp.cohortColors.getColorForCohort(classifier), 
							classifier
					);
					
					// The key joins the parent and cohort references, so a repeated key replaces
					// the earlier line.
					ev.mlines.put(magnetLine.getParentRef() + magnetLine.getCohortRef(), magnetLine);
					validValues++;
				}
			}
		}
		
		{
			group.updateAABB();
			// The group is registered even when no classifier had a value, and the contains check
			// stops repeated calls from adding it twice.
			if(!ev.elements.contains(group))
				ev.elements.add(group);
		}		
	}	
}
