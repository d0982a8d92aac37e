/*
 * Scans an XES log once per category and collects distinct values, all inside the constructor:
 * activity names (concept:name), resources (org:resource) and lifecycle transitions from events,
 * every event attribute key, and the trace-level Cohort attribute. Values go into HashSets, and
 * each getter returns a new ArrayList copy. The order of those lists therefore follows HashSet
 * iteration, not the order of the log.
 */
package org.ralvovik.processprofiler3d.resourceanalysis.statics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.deckfour.xes.model.XAttributeLiteral;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;

public class BasicLogStatisticsProvider {

	private XLog mylog;
	/**
	 * Sets keep each value once, so calling a generate method again on the same log adds nothing
	 * new.
	 */
	private HashSet<String> mylistOfActivities = new HashSet<String>();
	private HashSet<String> mylistOfResources = new HashSet<String>();
	private HashSet<String> mylistOfLifeCycleTransitions = new HashSet<String>();
	private HashSet<String> mylistOfAttributes = new HashSet<String>();
	private HashSet<String> mylistOfCohorts= new HashSet<String>();
	
	public ArrayList<String> getListOfActivities()
	{
		// A new list on every call: callers may change it without affecting this provider, and two
		// calls can give separate list objects.
		return new ArrayList<String>(mylistOfActivities);
	}
	
	public ArrayList<String> getListOfResources()
	{
		return new ArrayList<String>(mylistOfResources);
	}
	
	public ArrayList<String> getListOfLifecycleTransitions()
	{
		return new ArrayList<String>(mylistOfLifeCycleTransitions);
	}
	
	public ArrayList<String> getListOfAttributes()
	{
		return new ArrayList<String>(mylistOfAttributes);
	}
	
	public ArrayList<String> getListOfCohorts()
	{
		return new ArrayList<String>(mylistOfCohorts);
	}
	
	public XLog getEventLog()
	{
		return mylog;
	}
	
	/**
	 * The five passes run at construction, so every getter returns complete results as soon as the
	 * object exists. Each pass walks the whole log again.
	 */
	public BasicLogStatisticsProvider(XLog log)
	{
		mylog=log;
		generateListOfActivities();
		generateListOfResources();
		generateListOfLifeCycleTransitions();
		generateListOfEventAttributes();
		generateListOfCohorts();
	}
	
	/**
	 * Cohort is read from trace attributes, not event attributes, so each trace contributes at
	 * most one cohort.
	 */
	public void generateListOfCohorts() {	
	
		for (XTrace tr : mylog) 
		{
			
			// The Cohort attribute must be a literal attribute. Any other attribute type makes
			// this cast throw ClassCastException.
			XAttributeLiteral myAttribute = (XAttributeLiteral) tr.getAttributes().get("Cohort");
			// Traces with no Cohort attribute, or with a null value, are skipped and add no
			// cohort.
			if(!(myAttribute==null) && !(myAttribute.getValue()==null))
		    if(myAttribute.getValue() instanceof String)
		    {
		    	if (!mylistOfCohorts.contains(myAttribute.getValue())) {
			        mylistOfCohorts.add(myAttribute.getValue());
			        }
		    	
		    }
		    else
		    {
		    	String temp = myAttribute.getValue().toString();
		    	if (!mylistOfCohorts.contains(temp)) {
			        mylistOfCohorts.add(temp);
			        }
		    }
		}
	}
	
	public void generateListOfLifeCycleTransitions() 
	{	
	
		for (XTrace tr : mylog) 
		{
			for(XEvent myEvent : tr)
			{
				// Read per event. An event without this key adds nothing, so the set holds only
				// transitions that actually occur.
				XAttributeLiteral myAttribute = (XAttributeLiteral) myEvent.getAttributes().get("lifecycle:transition");
				if(!(myAttribute==null) && !(myAttribute.getValue()==null))
			    if(myAttribute.getValue() instanceof String)
			    {
			    	if (!mylistOfLifeCycleTransitions.contains(myAttribute.getValue())) {
				        mylistOfLifeCycleTransitions.add(myAttribute.getValue());
				        }
			    	
			    }
			    else
			    {
			    	String temp = myAttribute.getValue().toString();
			    	if (!mylistOfLifeCycleTransitions.contains(temp)) {
				        mylistOfLifeCycleTransitions.add(temp);
				        }
			    }
			}
		}
	}
	
	public void generateListOfActivities() 
	{	
	
		for (XTrace tr : mylog) 
		{
			for(XEvent myEvent : tr)
			{
				// Each distinct event name becomes one activity. For example, three events named
				// "A", "B" and "A" give two activities.
				XAttributeLiteral myAttribute = (XAttributeLiteral) myEvent.getAttributes().get("concept:name");
				if(!(myAttribute==null) && !(myAttribute.getValue()==null))
			    if(myAttribute.getValue() instanceof String)
			    {
			    	if (!mylistOfActivities.contains(myAttribute.getValue())) {
				        mylistOfActivities.add(myAttribute.getValue());
				        }
			    	
			    }
			    else
			    {
			    	String temp = myAttribute.getValue().toString();
			    	if (!mylistOfActivities.contains(temp)) {
				        mylistOfActivities.add(temp);
				        }
			    }
			}
		}
	}
	
	public void generateListOfResources() 
	{	
	
		for (XTrace tr : mylog) 
		{
			for(XEvent myEvent : tr)
			{
				// Events without a resource are skipped, so a log with no org:resource attributes
				// gives an empty resource list.
				XAttributeLiteral myAttribute = (XAttributeLiteral) myEvent.getAttributes().get("org:resource");
				if(!(myAttribute==null) && !(myAttribute.getValue()==null))
			    if(myAttribute.getValue() instanceof String)
			    {
			    	if (!mylistOfResources.contains(myAttribute.getValue())) {
				        mylistOfResources.add(myAttribute.getValue());
				        }
			    	
			    }
			    else
			    {
			    	String temp = myAttribute.getValue().toString();
			    	if (!mylistOfResources.contains(temp)) {
				        mylistOfResources.add(temp);
				        }
			    }
			}
		}
	}
	
	public void generateListOfEventAttributes() 
	{
		 	
		for (XTrace tr : mylog) 
		{
			
			for(XEvent myEvent : tr)
			{
				
				// Collects every key on the event, not just the three read above. For example, an
				// event with concept:name and time:timestamp adds both names.
				Set<String> myAttribute = myEvent.getAttributes().keySet();
				for(String attributeName : myAttribute)
				{
					if (!mylistOfAttributes.contains(attributeName)) {
			 	        mylistOfAttributes.add(attributeName);
					}					
			 	}
				
			 	
			}
		}
	}

}
