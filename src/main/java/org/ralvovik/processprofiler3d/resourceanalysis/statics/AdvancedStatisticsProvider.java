/*
 * Collects the distinct cohorts, activities and resources from a BasicLogStatisticsProvider and
 * builds a FrequencyTree from them. It hands the log and a new H2MemoryDatabase to LogToDatabase,
 * calls Init, updatetable, setFrequency and printquery in that order, and keeps the tree that
 * setFrequency returns.
 */
package org.ralvovik.processprofiler3d.resourceanalysis.statics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.deckfour.xes.model.XLog;
import org.ralvovik.processprofiler3d.psen.datastructure.H2MemoryDatabase;

public class AdvancedStatisticsProvider {
	
protected Map<String, Integer> frequencyStats = new HashMap<String, Integer>();

	
	private XLog mylog;
	private ArrayList<String> mylistOfCohorts= new ArrayList<String>();
	private ArrayList<String> mylistOfActivities= new ArrayList<String>();
	private ArrayList<String> mylistOfResources= new ArrayList<String>();
	
	private FrequencyTree myfrequencytree;
	
	
	
	public AdvancedStatisticsProvider(BasicLogStatisticsProvider basicProvider)
		{
			mylog=basicProvider.getEventLog();
			
			// These lists are fresh copies made by the basic provider's getters. The tree below
			// keeps references to these same objects, so changing a list returned by a getter here
			// also changes the tree's lists.
			mylistOfActivities=basicProvider.getListOfActivities();
			mylistOfCohorts=basicProvider.getListOfCohorts();
			mylistOfResources=basicProvider.getListOfResources();
			
			H2MemoryDatabase h2db = new H2MemoryDatabase();
			LogToDatabase mydatabase=new LogToDatabase(h2db,mylog);
			mydatabase.Init();
			mydatabase.updatetable();
			// The tree starts with every activity, resource and cohort count at 0. The stored tree
			// is whatever setFrequency returns.
			myfrequencytree=mydatabase.setFrequency(new FrequencyTree(mylistOfCohorts,mylistOfActivities,mylistOfResources));
			mydatabase.printquery();
			
		}

	public ArrayList<String> getListOfActivities()
	{
		return mylistOfActivities;
	}
	
	public ArrayList<String> getListOfResources()
	{
		return mylistOfResources;
	}

	public ArrayList<String> getListOfCohorts()
	{
		return mylistOfCohorts;
	}
	
	public FrequencyTree getFrequencyTree()
	{
		return myfrequencytree;
	}
	
	}
