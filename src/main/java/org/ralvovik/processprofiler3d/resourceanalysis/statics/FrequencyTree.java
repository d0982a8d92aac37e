/*
 * Holds a count for every activity, resource and cohort combination in a Swing tree. The levels
 * are Root, then activity, then resource, then cohort, and each cohort node has one leaf whose
 * user object is the Integer count. The constructor builds the full cross product with every count
 * at 0. For example, 2 activities, 3 resources and 2 cohorts give 12 leaves. setValue and getValue
 * find a leaf by comparing strings level by level.
 */
package org.ralvovik.processprofiler3d.resourceanalysis.statics;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

public class FrequencyTree {

private ArrayList<String> mylistOfCohorts = new ArrayList<String>();
private ArrayList<String> mylistOfActivities = new ArrayList<String>();
private ArrayList<String> mylistOfResources = new ArrayList<String>();

private DefaultMutableTreeNode rootnode = new DefaultMutableTreeNode("Root");


public ArrayList<String> getCohorts()
{
	return mylistOfCohorts;
}

public ArrayList<String> getActivities()
{
	return mylistOfActivities;
}

public ArrayList<String> getResources()
{
	return mylistOfResources;
}

public FrequencyTree(ArrayList<String> listOfCohorts,ArrayList<String> listOfActivities,ArrayList<String> listOfResources)
{
	
	// The lists are stored by reference, not copied. Changing them later does not rebuild the
	// tree.
	mylistOfCohorts=listOfCohorts;
	mylistOfActivities=listOfActivities;
	mylistOfResources=listOfResources;
	
	// Calling generateTree again appends a second full set of activity nodes under the same root.
	// Lookups would then stop at the first copy.
	generateTree();
	
}

public void generateTree()
{
	for(int i=0;i<mylistOfActivities.size();i++)
	{
		DefaultMutableTreeNode activitynode = new DefaultMutableTreeNode(mylistOfActivities.get(i));
        rootnode.add(activitynode);
        
        for(int j=0;j<mylistOfResources.size();j++)
    	{
        	DefaultMutableTreeNode resourcenode = new DefaultMutableTreeNode(mylistOfResources.get(j));
        	activitynode.add(resourcenode);
        	
        	for(int k=0;k<mylistOfCohorts.size();k++)
        	{
        		DefaultMutableTreeNode cohortnode = new DefaultMutableTreeNode(mylistOfCohorts.get(k));
            	resourcenode.add(cohortnode);
            	
            	// The leaf starts as Integer 0, so getValue returns 0 for any combination never
            	// set.
            	DefaultMutableTreeNode valuenode = new DefaultMutableTreeNode(0);
            	cohortnode.add(valuenode);
        	}
       
    	}
     }
}

public DefaultMutableTreeNode getTreeRoot()
{
	return rootnode;
}

public void setValue(String activity, String resource, String cohort, int frequency)
{
	// traversing the tree to find the relevant nodes and setting the value of frequency
	
	for(int i=0;i<rootnode.getChildCount();i++)
	{
		DefaultMutableTreeNode activitychildnode = (DefaultMutableTreeNode) rootnode.getChildAt(i);
		// Only the first child with a matching name is searched. A null activity throws
		// NullPointerException here.
		if(activity.equals(((String) activitychildnode.getUserObject())))
		{
			for(int j=0;j<activitychildnode.getChildCount();j++)
			{
				DefaultMutableTreeNode resourcechildnode = (DefaultMutableTreeNode) activitychildnode.getChildAt(j);
				if (resource.equals(((String) resourcechildnode.getUserObject())))
				{
					for (int k=0;k<resourcechildnode.getChildCount();k++)
					{
						DefaultMutableTreeNode cohortchildnode = (DefaultMutableTreeNode) resourcechildnode.getChildAt(k);
						if (cohort.equals(((String) cohortchildnode.getUserObject())))
						{
							// Relies on generateTree giving each cohort node exactly one child.
							DefaultMutableTreeNode valuechildnode = (DefaultMutableTreeNode)  cohortchildnode.getChildAt(0);
							
							valuechildnode.setUserObject(frequency);
							
							return;
						}
					}
					// Returns after the first matching resource even if no cohort matched, so an
					// unknown combination is silently ignored.
					return;
				}		
			}
			return;
		}
	}
	return;
}


public int getValue(String activity, String resource, String cohort)
{
	int frequency = 0;
	// traversing the tree to find the relevant node, for each node, check its content, if the content matches the parameter of the method then move to the child node
	
	for(int i=0;i<rootnode.getChildCount();i++)
	{
		DefaultMutableTreeNode activitychildnode = (DefaultMutableTreeNode) rootnode.getChildAt(i);
		if(activity.equals(((String) activitychildnode.getUserObject())))
		{
			for(int j=0;j<activitychildnode.getChildCount();j++)
			{
				DefaultMutableTreeNode resourcechildnode = (DefaultMutableTreeNode) activitychildnode.getChildAt(j);
				if (resource.equals(((String) resourcechildnode.getUserObject())))
				{
					for (int k=0;k<resourcechildnode.getChildCount();k++)
					{
						DefaultMutableTreeNode cohortchildnode = (DefaultMutableTreeNode) resourcechildnode.getChildAt(k);
						if (cohort.equals(((String) cohortchildnode.getUserObject())))
						{
							DefaultMutableTreeNode valuechildnode = (DefaultMutableTreeNode)  cohortchildnode.getChildAt(0);
							// Unboxes the Integer stored by generateTree or setValue.
							frequency = (int) valuechildnode.getUserObject();
							return frequency;
						}
					}
					return frequency;
				}		
			}
			return frequency;
		}
	}
	// Any name not found in the tree yields 0, the same result as a count that is really zero.
	return frequency;
}

}
