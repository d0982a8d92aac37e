/*
 * Turns a simulated replay of one trace over a Petri net into timed token particles and advances
 * their progress as playback time passes. Simulate must run first: it runs ReplaySimulator, keeps
 * its token histories and execution order, and reads the trace's first and last event timestamps
 * to set the time scale. InitReplaya then gives each event its maximum factor, converts token
 * histories into particles through lane caches, creates the replay state and passes the particles
 * to rpla. Tick adds elapsed time and sets every particle's factor, and getProgress reports how
 * far through the total length playback has run.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay;

import java.util.Date;
import java.util.Vector;

import org.deckfour.xes.model.XAttributeTimestamp;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XTrace;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnNode;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOReplaya;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TraceReplayAnalyser;

public class TraceReplay
{
	private JSOReplaya rpla;
	private JSOPetriNet jpnet;
	private Marking initMarking;
	private TraceReplayAnalyser lra;
	private XTrace trace;
	

	private int stepNum;
	private ReplayaState replx;
	private Vector<TokenInfo> tinfos;

	private Date startTime;
	private Date endTime;

	private TimeSpan length;

	/**
	 * Sum of all Tick deltas; added to startOffset to give the current time on the particles' time
	 * axis.
	 */
	private double stepTime;
	/**
	 * Trace duration in milliseconds divided by 100000; e.g. a span of 1,000,000 ms gives 10.0.
	 */
	private double totalStepLength;
	private Date replayTime;

	private Date lastReplayTime;
	
	/**
	 * Start timestamp in milliseconds divided by 100000, so stepTime 0 maps to the first event.
	 */
	private double startOffset;

	public XTrace getTrace() 
	{
		return trace;
	}

	public TraceReplay(JSOReplaya rpla, JSOPetriNet jn, Marking mr, TraceReplayAnalyser lra)
	{
		this.rpla = rpla;
		this.jpnet = jn;
		this.initMarking = mr;
		this.lra = lra;
		
		trace = null;
		stepNum = 0;
		replx = null;
		stepTime = 0.0;
		startOffset = 0.0;
		totalStepLength = 0.0;
		prts = null;
	}

	/**
	 * Returns false and assigns none of the replay fields if the simulation fails.
	 */
	public boolean Simulate(ReplaySimOptimizer rso)
	{
		ReplaySimulator rs = new ReplaySimulator(jpnet, initMarking, lra, rso);

		if (rs.Simulate() == false)
			return false;

		tinfos = rs.getTokens();

		this.rEvts = rs.getExecutionOrder();

		trace = this.lra.getTrace();
		// Assumes the trace has at least one event and that the first and last events carry a
		// time:timestamp, since getTime is called on both dates below.
		startTime = getEventTimestamp(trace.get(0));
		endTime = getEventTimestamp(trace.get(trace.size()-1));
		
		length = new TimeSpan(startTime, endTime);

		replayTime = startTime;
		lastReplayTime = startTime;
		

		stepNum = 0;
		stepTime = 0.0;
		// Both values use the same scale, milliseconds divided by 100000, so stepTime, startOffset
		// and particle times can be added and compared.
		totalStepLength = (double)(endTime.getTime() - startTime.getTime()) / 100000.0;
		startOffset = (double)(startTime.getTime()) / 100000.0;

		return true;
	}

	/**
	 * Needs a successful Simulate first, since it uses the stored events, token histories and
	 * trace.
	 */
	public void InitReplaya(int tokenCohort)
	{
		for (ReplayaEvent re : rEvts)
		{
			re.setMaxFactor(this.trace);
			
			if (re.type == ReplayaEvent.CONSUME_TOKENS)
			{}
			else  if (re.type == ReplayaEvent.PRODUCE_TOKENS)
			{}
		}

		//fill particle infos
		prts = ProcessTokenInfos(this.tinfos, this.trace, tokenCohort);
		
		 // The new ReplayaState replaces any previous one before the particles are handed to rpla.
		 this.replx = new ReplayaState(rpla, jpnet, initMarking, tokenCohort);
		 rpla.AddParticles(prts);
	}

	public double getTotalLength() {return totalStepLength;}

	/**
	 * Walks each token's event history in consecutive pairs and, for each recognised pair of event
	 * types, asks a cached lane for particles: an edge lane between the step's two nodes for
	 * travel, and a static lane at one node for waiting. ti.nodes.get(i) holds the nodes for the
	 * step from event i to i+1. Other pairs produce nothing, and a history with fewer than two
	 * events produces nothing.
	 */
	public static Vector<TokenParticle> ProcessTokenInfos(Vector<TokenInfo> tinfos, XTrace trace, int tokenCohort)
	{
	    Vector<TokenParticle> parts = new Vector<TokenParticle>();
	    
	    for (TokenInfo ti : tinfos)
	    {
	    	for (int i = 0; i < ti.evts.size()-1; i++)
	    	{
	    		ReplayaEvent evt1 = ti.evts.get(i);
	    		ReplayaEvent evt2 = ti.evts.get(i+1);

	    		if ((evt1.type == ReplayaEvent.INITIAL_MARKING) && (evt2.type == ReplayaEvent.CONSUME_TOKENS))
	    		{
					// A token from the initial marking waits at its node from time 0 until it is
					// consumed.
					double startTime = 0.0;
					double lifeTime = evt2.startTime - startTime;

					JSOPnNode startNode = ti.nodes.get(i).get(0);
	    			parts.addAll(LaneCache.getStaticLane(startNode).generateTokenInfos(
            		  trace, startTime, startTime+lifeTime, startNode, null, tokenCohort));
	    		}
	    		else if ((evt1.type == ReplayaEvent.CONSUME_TOKENS) && (evt2.type == ReplayaEvent.PRODUCE_TOKENS))
	    		{
					// Consumption followed by production: the token travels along the edge for the
					// consume event's own duration.
					double startTime = evt1.startTime;
					double lifeTime = evt1.endTime - startTime;

					JSOPnNode startNode = ti.nodes.get(i).get(0);
					JSOPnNode endNode = ti.nodes.get(i).get(1);
	    			parts.addAll(LaneCache.getEdgeLane(startNode, endNode).generateTokenInfos(
            		  trace, startTime, startTime+lifeTime, startNode, endNode, tokenCohort));
            		  
	    		}
	    		else if ((evt1.type == ReplayaEvent.PRODUCE_STARTTOKENS) && (evt2.type == ReplayaEvent.CONSUME_TOKENS))
	    		{
					// A start token waits at its node from when it was produced until it is
					// consumed.
					double startTime = evt1.startTime;
					double lifeTime = evt2.startTime - startTime;

					JSOPnNode startNode = ti.nodes.get(i).get(0);
	    			parts.addAll(LaneCache.getStaticLane(startNode).generateTokenInfos(
            		  trace, startTime, startTime+lifeTime, startNode, null, tokenCohort));

	    		}
	    		else if ((evt1.type == ReplayaEvent.PRODUCE_TOKENS) && (evt2.type == ReplayaEvent.CONSUME_ENDTOKENS))
	    		{
					double startTime = evt1.startTime;
					double lifeTime = evt1.endTime - startTime;

					// Zero or negative durations are skipped, so no particle is made for an
					// instant move.
					if (lifeTime > 0)
					{
						JSOPnNode startNode = ti.nodes.get(i).get(0);
						JSOPnNode endNode = ti.nodes.get(i).get(1);
		    			parts.addAll(LaneCache.getEdgeLane(startNode, endNode).generateTokenInfos(
	            		  trace, startTime, startTime+lifeTime, startNode, endNode, tokenCohort));
				    }

					// The token then waits at the destination node from the end of production
					// until the end token's consumption ends.
					startTime = evt1.endTime;
					lifeTime = evt2.endTime - startTime;

	    			if (lifeTime > 0)
					{
						JSOPnNode startNode = ti.nodes.get(i).get(1);
		    			parts.addAll(LaneCache.getStaticLane(startNode).generateTokenInfos(
	            		  trace, startTime, startTime+lifeTime, startNode, null, tokenCohort));
				    }
	    		}
	    		else if ((evt1.type == ReplayaEvent.PRODUCE_TOKENS) && (evt2.type == ReplayaEvent.FINAL_MARKING))
	    		{
					double startTime = evt1.startTime;
					double lifeTime = evt1.endTime - startTime;

					if (lifeTime > 0)
					{
						JSOPnNode startNode = ti.nodes.get(i).get(0);
						JSOPnNode endNode = ti.nodes.get(i).get(1);
		    			parts.addAll(LaneCache.getEdgeLane(startNode, endNode).generateTokenInfos(
	            		  trace, startTime, startTime+lifeTime, startNode, endNode, tokenCohort));
				    }

					// After the final marking the token stays at its destination node forever; the
					// infinite lifetime makes its inverse lifetime 0, which Tick handles
					// separately.
					startTime = evt1.endTime;
					lifeTime = Double.POSITIVE_INFINITY;

	    			if (lifeTime > 0)
					{
						JSOPnNode startNode = ti.nodes.get(i).get(1);
		    			parts.addAll(LaneCache.getStaticLane(startNode).generateTokenInfos(
	            		  trace, startTime, startTime+lifeTime, startNode, null, tokenCohort));
				    }
	    		}
	    		else if ((evt1.type == ReplayaEvent.PRODUCE_TOKENS) && (evt2.type == ReplayaEvent.CONSUME_TOKENS))
	    		{
					double startTime = evt1.startTime;
					double lifeTime = evt1.endTime - startTime;

					if (lifeTime > 0)
					{
						JSOPnNode startNode = ti.nodes.get(i).get(0);
						JSOPnNode endNode = ti.nodes.get(i).get(1);
		    			parts.addAll(LaneCache.getEdgeLane(startNode, endNode).generateTokenInfos(
	            		  trace, startTime, startTime+lifeTime, startNode, endNode, tokenCohort));
				    }

					// The token waits at the destination from the end of production until the next
					// consumption starts; e.g. production ending at 4.0 and consumption starting
					// at 6.5 gives a 2.5 wait.
					startTime = evt1.endTime;
					lifeTime = evt2.startTime - startTime;

	    			if (lifeTime > 0)
					{
						JSOPnNode startNode = ti.nodes.get(i).get(1);
		    			parts.addAll(LaneCache.getStaticLane(startNode).generateTokenInfos(
	            		  trace, startTime, startTime+lifeTime, startNode, null, tokenCohort));
				    }
	    		}
	    	}
	    }
	    return parts;
	}

	/**
	 * Must follow InitReplaya, since it iterates the particles that call created.
	 */
	public void Tick(double deltaTime)
	{
	  stepTime += deltaTime;
	  double currentTime = stepTime + startOffset;
	  
	  for (TokenParticle tpx : this.prts)
	  {
	    // An infinite lifetime has inverse 0, so the usual formula would always give 0; instead
	    // such particles get 0.5 once started and -1 before.
	    if (tpx.getInvLifetime() == 0.0)   //infinite lifetime
	    {
	      if (currentTime >= tpx.startTime)
	        tpx.factor = 0.5;
	      else
	        tpx.factor = -1.0;
	    }
	    else
	    {
	      // The factor is 0 at start and 1 at the end, and falls outside that range before and
	      // after; e.g. start 2.0, lifetime 4.0 and current time 3.0 give 0.25.
	      tpx.factor = (currentTime - tpx.startTime) * tpx.getInvLifetime();
	    }
	  }

	}

	/**
	 * Fraction of the trace played so far, with negative step time clamped to 0; e.g. stepTime 2.5
	 * over a length of 10.0 gives 0.25. A zero total length makes the division give infinity, or
	 * NaN at step time 0.
	 */
	public double getProgress()
	{
		double sTime = Math.max(0.0, (double)(this.stepTime));
		return   sTime / this.totalStepLength;
	}

	private Vector<ReplayaEvent> rEvts = new Vector<ReplayaEvent>();
	private Vector<TokenParticle> prts;

	private Date getEventTimestamp(XEvent evt)
	{
		return getAttributeValueTimestamp(evt, "time:timestamp");
	}

	/**
	 * Returns null when the attribute is absent or has no value; a present attribute of another
	 * type fails the cast.
	 */
	private static Date getAttributeValueTimestamp(XEvent evt, String name)
	{
		XAttributeTimestamp attribute = (XAttributeTimestamp)evt.getAttributes().get(name);

		if (attribute != null)
		{
			if (attribute.getValue() != null)
			{
				Date timestamp = attribute.getValue();
				return timestamp;
			}

		}

		return null;
	}
}
