/*
 * Turns alignment results for a log against a Petri net into a new event log in which each trace
 * carries its replay verdicts and each event is one alignment step. ConvertLogReplay walks the
 * replay result groups and builds a TraceAlignment from each group's first trace and a token-flow
 * simulation started at the stored initial marking. It then writes every trace of the group
 * through the builder, one event per step via CreateLogEvent. Classifiers, global attributes and
 * extensions are copied from the source log afterwards, and missing global defaults are added.
 * Static helpers project an aligned log between original and view nodes of a one-to-many net
 * mapping, and attach node IDs to events that lack them.
 */
package org.ralvovik.processprofiler3d.psen.replayanalysis;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.deckfour.xes.extension.std.XConceptExtension;
import org.deckfour.xes.extension.std.XLifecycleExtension;
import org.deckfour.xes.extension.std.XTimeExtension;
import org.deckfour.xes.factory.XFactory;
import org.deckfour.xes.factory.XFactoryNaiveImpl;
import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XAttributeBoolean;
import org.deckfour.xes.model.XAttributeContinuous;
import org.deckfour.xes.model.XAttributeDiscrete;
import org.deckfour.xes.model.XAttributeLiteral;
import org.deckfour.xes.model.XAttributeTimestamp;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.deckfour.xes.model.impl.XAttributeBooleanImpl;
import org.deckfour.xes.model.impl.XAttributeDiscreteImpl;
import org.ralvovik.log.utils.XLogBuilder;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.plugins.connectionfactories.logpetrinet.TransEvClassMapping;
import org.ralvovik.plugins.petrinet.replayresult.StepTypes;
import org.ralvovik.plugins.replayer.replayresult.SyncReplayResult;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.psen.AlignedLog;
import org.ralvovik.processprofiler3d.psen.PetriNet1toManyMapping;
import org.ralvovik.processprofiler3d.psen.preprocess.LPPAction;
import org.ralvovik.processprofiler3d.psen.replayanalysis.tokenflow.TokenFlowSimulation;

public class ReplayToLogConverter {
	private PetrinetGraph petriNet;
	private Marking initMarking;
	/**
	 * Each result groups the indexes of source-log traces that share one alignment.
	 */
	private Set<SyncReplayResult> logReplayResult;

	private XLog log;
	
	public ReplayToLogConverter(PetrinetGraph newNet,Marking initMarking,XLog log,
			Set<SyncReplayResult> logReplayResult) {
		this.log = log;
		this.petriNet = newNet;
		this.initMarking = initMarking;
		this.logReplayResult = logReplayResult;
	}
	
	/**
	 * Converts all replay results. Groups that hold no trace indexes are skipped and do not
	 * advance the group counter, so group IDs run 0, 1, 2 ... over the non-empty groups only.
	 */
	public XLog ConvertLogReplay() {
		

		// One simulation from the initial marking is shared by every TraceAlignment built below.
		TokenFlowSimulation rinitMarking = new TokenFlowSimulation(new PetriNetDataSource(petriNet), initMarking);
		
		XLogBuilder newLog = XLogBuilder.newInstance();
		String oldLogName = XConceptExtension.instance().extractName(log);
		newLog.startLog(oldLogName+" with Alignment");
		
		System.out.println("Analysing traces...");
		int index = 0;
		for (SyncReplayResult syncRepRes : logReplayResult) {
			// Copied into a HashSet, so the traces of a group are visited in set order, not in log
			// order.
			Set<Integer> traceIndexes = new HashSet<Integer>(syncRepRes.getTraceIndex());
			short traceSize = (short) traceIndexes.size();
			if (traceSize == 0) {
				continue;
			}
			
			// The alignment is computed once per group from its first trace and reused for every
			// trace in the group, so they all get the same verdicts and replay info.
			TraceAlignment ta = new TraceAlignment(rinitMarking,log.get(traceIndexes.iterator().next()),
					new ReplayResultWrapper(syncRepRes));

			for (int i : traceIndexes) {
					XTrace trace = log.get(i);
					String traceName = XConceptExtension.instance().extractName(trace);

					newLog.addTrace(traceName);
					
					// index is the replay group ID; traces from the same replay result get the
					// same value.
					newLog.addAttribute(AlignedLog.ATT_NAME_REPLAY_GROUP_ID,index);
					
					// These three flags are stored as the strings "true" or "false".
					newLog.addAttribute(AlignedLog.ATT_NAME_IS_BROKEN,""+!ta.isValidTrace());
					newLog.addAttribute(AlignedLog.ATT_NAME_IS_PERFECT_FIT,""+ta.isPerfectFit());
					newLog.addAttribute(AlignedLog.ATT_NAME_IS_RELIABLE,""+ta.isReliable());
					
					// Each replay-info entry becomes a continuous trace attribute under its own
					// key.
					Map<String,Double> replayInfo =ta.getReplayInfo();
					for (String skey : replayInfo.keySet()) {
						newLog.addAttribute(skey,replayInfo.get(skey).doubleValue());
					}
					
					// Original trace attributes are copied after the replay attributes, so a
					// source attribute with the same key is written last.
					CopyTraceAttributes(newLog, trace);

					// The replay state walks this particular trace against the shared alignment;
					// Init must run before the first NextStep.
					TraceAlignmentReplayStateBase tars = ta.getReplayState(trace);
					tars.Init();
					
					TraceReplayStepData trsd = new TraceReplayStepData();
					// Each step for which NextStep returns true fills trsd and is written as one
					// event.
					while (tars.NextStep(trsd)) {
						CreateLogEvent(newLog, trsd);
					}				
					// Emits the step data still in trsd after NextStep returned false;
					// CreateLogEvent writes nothing if its type is null.
					CreateLogEvent(newLog, trsd);
			}			
			
			
			index=index+1;
		}
		
		XLog convertedLog = newLog.build();
		
		// The builder output has none of the source log's classifiers, global attributes or
		// extensions, so they are copied over before defaults are supplemented.
		LPPAction.CopyClassifiers(log, convertedLog);
		LPPAction.CopyGlobalTraceAttributes(log, convertedLog);
		LPPAction.CopyGlobalEventAttributes(log, convertedLog);
		LPPAction.CopyExtensions(log, convertedLog);
		
		// Runs after the global trace attributes are copied, so only keys still missing get
		// defaults.
		SupplementGlobalTraceAttributes(convertedLog);
		fixupInvisibleEvents(convertedLog);
		return convertedLog;
	}
	
	/**
	 * Same conversion with two optional filters: filter[k] decides whether the k-th replay result
	 * in iteration order is used, and preservedIndexes keeps only those trace indexes. Unlike the
	 * unfiltered method, index advances for every result, kept or not, so a group ID equals the
	 * result's position; with filter [true,false,true] and non-empty groups, the written groups
	 * get IDs 0 and 2.
	 */
	public XLog ConvertLogReplay(boolean[] filter,Set<Integer> preservedIndexes) {
		

		TokenFlowSimulation rinitMarking = new TokenFlowSimulation(new PetriNetDataSource(petriNet), initMarking);
		
		XLogBuilder newLog = XLogBuilder.newInstance();
		String oldLogName = XConceptExtension.instance().extractName(log);
		newLog.startLog(oldLogName+" with Alignment");
		
		System.out.println("Analysing traces...");
		int index = 0;
		for (SyncReplayResult syncRepRes : logReplayResult) {
			// A null filter keeps every result. A non-null one needs an entry for each result, or
			// the lookup throws ArrayIndexOutOfBoundsException.
			if (filter!=null) {
				if (!filter[index]) {
					index++;
					continue;
				}
			}
			Set<Integer> traceIndexes = new HashSet<Integer>(syncRepRes.getTraceIndex());
			if (preservedIndexes!=null) {
				traceIndexes.retainAll(preservedIndexes);
			}
			short traceSize = (short) traceIndexes.size();
			if (traceSize == 0) {
				// keep index aligned with the filter positions
				index++;
				continue;
			}
			
			TraceAlignment ta = new TraceAlignment(rinitMarking,log.get(traceIndexes.iterator().next()),
					new ReplayResultWrapper(syncRepRes));

			for (int i : traceIndexes) {
					XTrace trace = log.get(i);
					String traceName = XConceptExtension.instance().extractName(trace);

					newLog.addTrace(traceName);
					
					newLog.addAttribute(AlignedLog.ATT_NAME_REPLAY_GROUP_ID,index);
					
					newLog.addAttribute(AlignedLog.ATT_NAME_IS_BROKEN,""+!ta.isValidTrace());
					newLog.addAttribute(AlignedLog.ATT_NAME_IS_PERFECT_FIT,""+ta.isPerfectFit());
					newLog.addAttribute(AlignedLog.ATT_NAME_IS_RELIABLE,""+ta.isReliable());
					
					Map<String,Double> replayInfo =ta.getReplayInfo();
					for (String skey : replayInfo.keySet()) {
						newLog.addAttribute(skey,replayInfo.get(skey).doubleValue());
					}
					
					CopyTraceAttributes(newLog, trace);

					TraceAlignmentReplayStateBase tars = ta.getReplayState(trace);
					tars.Init();
					
					TraceReplayStepData trsd = new TraceReplayStepData();
					while (tars.NextStep(trsd)) {
						CreateLogEvent(newLog, trsd);
					}				
					CreateLogEvent(newLog, trsd);
			}			
			
			
			index=index+1;
		}
				
		
		
		
		
		XLog convertedLog = newLog.build();
		
		LPPAction.CopyClassifiers(log, convertedLog);
		LPPAction.CopyGlobalTraceAttributes(log, convertedLog);
		LPPAction.CopyGlobalEventAttributes(log, convertedLog);
		LPPAction.CopyExtensions(log, convertedLog);
		
		SupplementGlobalTraceAttributes(convertedLog);
		fixupInvisibleEvents(convertedLog);
		return convertedLog;
	}

	/**
	 * Sets lifecycle:transition to complete on every event whose step type is MINVI, replacing the
	 * lifecycle CreateLogEvent copied for it.
	 */
	private void fixupInvisibleEvents(XLog nlog) {
		for (XTrace trace : nlog) {
			for (XEvent event : trace) {
				StepTypes stepType = AlignedLog.getStepType(event);
				if (stepType == StepTypes.MINVI) {
					XLifecycleExtension.instance().assignStandardTransition(event,
							XLifecycleExtension.StandardModel.COMPLETE);
				}
			}
		}
		
	}
	
	/**
	 * Writes one event for a replay step. The name is the source event's concept:name unless the
	 * step has a transition, whose label then wins; the step type and, when present, the
	 * transition's local ID are added as attributes.
	 */
	public void CreateLogEvent(XLogBuilder newLog, TraceReplayStepData trsd) {
		if (trsd.type == null) {
			return;
		}
		XEvent event = trsd.lastEvent;
		
		String eventName = XConceptExtension.instance().extractName(event);
		if (trsd.trans!=null) {
			eventName = trsd.trans.getLabel();
		}

		newLog.addEvent(eventName);
		
		newLog.addAttribute(AlignedLog.ATT_NAME_STEP_TYPE,trsd.type.toString());
		if (trsd.trans!=null) {
			newLog.addAttribute(AlignedLog.ATT_NAME_NODE_ID,trsd.trans.getLocalID().toString());
		}
		// L and LMGOOD steps copy every attribute of the source event; other step types get one
		// value per global event attribute of the source log.
		if ((trsd.type == StepTypes.L) || (trsd.type == StepTypes.LMGOOD)) {
			CopyEventAttributes(newLog, event);	
			
		}
		else {
			// lifecycle:transition and time:timestamp come from trsd.lastEvent, while every other
			// global attribute gets its declared default value. concept:name is skipped because
			// the event is already named, and attribute types other than the five handled here are
			// not written.
			for (XAttribute att : log.getGlobalEventAttributes()) {
				if (att instanceof XAttributeLiteral) {
					if (att.getKey().equals("concept:name")) {
					}
					else {
						if (att.getKey().equals("lifecycle:transition")) {
							XAttributeLiteral attl = (XAttributeLiteral) att;
							String pvalue = XLifecycleExtension.instance().extractTransition(event);
							newLog.addAttribute(attl.getKey(),pvalue);	
						}
						else {
							XAttributeLiteral attl = (XAttributeLiteral) att;
							newLog.addAttribute(attl.getKey(),attl.getValue());
						}
					}
				}
				else if (att instanceof XAttributeTimestamp) {
					if (att.getKey().equals("time:timestamp")) {
						XAttributeTimestamp attl = (XAttributeTimestamp) att;
						Date pvalue = XTimeExtension.instance().extractTimestamp(event);
						newLog.addAttribute(attl.getKey(),pvalue);	
					}
					else {
						XAttributeTimestamp attts = (XAttributeTimestamp) att;
						newLog.addAttribute(attts.getKey(),attts.getValue());	
					}
				}
				else if (att instanceof XAttributeBoolean) {
					XAttributeBoolean attts = (XAttributeBoolean) att;
					newLog.addAttribute(attts.getKey(),attts.getValue());	
				}
				else if (att instanceof XAttributeDiscrete) {
					XAttributeDiscrete attts = (XAttributeDiscrete) att;
					newLog.addAttribute(attts.getKey(),attts.getValue());	
				}
				else if (att instanceof XAttributeContinuous) {
					XAttributeContinuous attts = (XAttributeContinuous) att;
					newLog.addAttribute(attts.getKey(),attts.getValue());	
				}			
			}
		}
	}

	/**
	 * Adds a global default for each of the four replay trace attributes that the log does not yet
	 * declare: not broken, perfect fit, reliable, and group 0. Keys already present keep their
	 * declared defaults.
	 */
	public static void SupplementGlobalTraceAttributes(XLog convertedLog) {
		HashSet<String> tattrs = new HashSet<String>();
		for (XAttribute tattr : convertedLog.getGlobalTraceAttributes()) {
			tattrs.add(tattr.getKey());
		}
		
		if (!tattrs.contains(AlignedLog.ATT_NAME_IS_BROKEN)) {
			convertedLog.getGlobalTraceAttributes().add(new XAttributeBooleanImpl(AlignedLog.ATT_NAME_IS_BROKEN, false));
		}				
		if (!tattrs.contains(AlignedLog.ATT_NAME_IS_PERFECT_FIT)) {
			convertedLog.getGlobalTraceAttributes().add(new XAttributeBooleanImpl(AlignedLog.ATT_NAME_IS_PERFECT_FIT, true));
		}	
		if (!tattrs.contains(AlignedLog.ATT_NAME_IS_RELIABLE)) {
			convertedLog.getGlobalTraceAttributes().add(new XAttributeBooleanImpl(AlignedLog.ATT_NAME_IS_RELIABLE, true));
		}		
		if (!tattrs.contains(AlignedLog.ATT_NAME_REPLAY_GROUP_ID)) {
			convertedLog.getGlobalTraceAttributes().add(new XAttributeDiscreteImpl(AlignedLog.ATT_NAME_REPLAY_GROUP_ID, 0));
		}		
	}

	/**
	 * Copies literal, timestamp, boolean, discrete and continuous trace attributes through the
	 * builder; attributes of any other type are dropped.
	 */
	public static void CopyTraceAttributes(XLogBuilder newLog, XTrace trace) {
		for (XAttribute att : trace.getAttributes().values()) {
			if (att instanceof XAttributeLiteral) {
				XAttributeLiteral attl = (XAttributeLiteral) att;
				newLog.addAttribute(attl.getKey(),attl.getValue());				
			}
			else if (att instanceof XAttributeTimestamp) {
				XAttributeTimestamp attts = (XAttributeTimestamp) att;
				newLog.addAttribute(attts.getKey(),attts.getValue());	
			}
			else if (att instanceof XAttributeBoolean) {
				XAttributeBoolean attts = (XAttributeBoolean) att;
				newLog.addAttribute(attts.getKey(),attts.getValue());	
			}
			else if (att instanceof XAttributeDiscrete) {
				XAttributeDiscrete attts = (XAttributeDiscrete) att;
				newLog.addAttribute(attts.getKey(),attts.getValue());	
			}
			else if (att instanceof XAttributeContinuous) {
				XAttributeContinuous attts = (XAttributeContinuous) att;
				newLog.addAttribute(attts.getKey(),attts.getValue());	
			}			
		}
	}

	/**
	 * Copies event attributes like CopyTraceAttributes, except concept:name, which the caller has
	 * already set with addEvent.
	 */
	public static void CopyEventAttributes(XLogBuilder newLog, XEvent event) {
		for (XAttribute att : event.getAttributes().values()) {
			if (att instanceof XAttributeLiteral) {
				if (att.getKey().equals("concept:name")) {
				}
				else {
					XAttributeLiteral attl = (XAttributeLiteral) att;
					newLog.addAttribute(attl.getKey(),attl.getValue());
				}
			}
			else if (att instanceof XAttributeTimestamp) {
				XAttributeTimestamp attts = (XAttributeTimestamp) att;
				newLog.addAttribute(attts.getKey(),attts.getValue());	
			}
			else if (att instanceof XAttributeBoolean) {
				XAttributeBoolean attts = (XAttributeBoolean) att;
				newLog.addAttribute(attts.getKey(),attts.getValue());	
			}
			else if (att instanceof XAttributeDiscrete) {
				XAttributeDiscrete attts = (XAttributeDiscrete) att;
				newLog.addAttribute(attts.getKey(),attts.getValue());	
			}
			else if (att instanceof XAttributeContinuous) {
				XAttributeContinuous attts = (XAttributeContinuous) att;
				newLog.addAttribute(attts.getKey(),attts.getValue());	
			}			
		}
	}

	/**
	 * Maps each event on an original node to one of its view nodes, chosen by lifecycle. An event
	 * with no node ID, or whose ID names no original node in the mapping, is copied unchanged.
	 * Trace attributes and log-level classifiers, globals and extensions are carried over.
	 */
	public static XLog Project(XLog log, PetriNet1toManyMapping map2) {
		XLogBuilder newLog = XLogBuilder.newInstance();
		newLog.startLog("XLog new Test");
		
		for (XTrace trace : log) {
			String traceName = XConceptExtension.instance().extractName(trace);
			newLog.addTrace(traceName);
			CopyTraceAttributes(newLog,trace);
			
			for (XEvent event : trace) {
				String eventName = XConceptExtension.instance().extractName(event);
				String localNodeID = AlignedLog.getLocalNodeId(event);
				Vector<PetrinetNode> pnsView=null;
				if (localNodeID != null)  {
					PetrinetNode pnOrig = getOrigNode(map2,localNodeID);
					if (map2.hasOrigNode(pnOrig)) {
						pnsView = map2.mapToView(pnOrig);
					}
				}
				if (pnsView == null) {
					newLog.addEvent(eventName);
					CopyEventAttributes(newLog,event);
				}
				else {
					// Lifecycle selects the view node by position: schedule 0, assign 1, start 2,
					// complete 3, and any other or missing lifecycle falls back to 0. A start
					// event thus goes to pnsView.get(2), and a complete event needs a view list of
					// at least four entries.
					XLifecycleExtension.StandardModel lifecycleName = XLifecycleExtension.instance().extractStandardTransition(event);
					
					// view nodes are ordered schedule, assign, start, complete
					PetrinetNode pnView = pnsView.get(0);
					if (lifecycleName == XLifecycleExtension.StandardModel.SCHEDULE) {
						pnView = pnsView.get(0);
					}
					else if (lifecycleName == XLifecycleExtension.StandardModel.ASSIGN) {
						pnView = pnsView.get(1);
					}
					else if (lifecycleName == XLifecycleExtension.StandardModel.START) {
						pnView = pnsView.get(2);
					}
					else if (lifecycleName == XLifecycleExtension.StandardModel.COMPLETE) {
						pnView = pnsView.get(3);
					}
					
					
					newLog.addEvent(pnView.getLabel());
					CopyEventAttributes(newLog,event);
					// Set after the copy, so the view node's ID and a complete lifecycle are the
					// last values written for these keys.
					newLog.addAttribute(AlignedLog.ATT_NAME_NODE_ID,pnView.getLocalID().toString());
					newLog.addAttribute("lifecycle:transition","complete");	
					
				}
			}
		}
		
		XLog pconvertedLog = newLog.build();
		
		LPPAction.CopyClassifiers(log, pconvertedLog);
		LPPAction.CopyGlobalTraceAttributes(log, pconvertedLog);
		LPPAction.CopyGlobalEventAttributes(log, pconvertedLog);
		LPPAction.CopyExtensions(log, pconvertedLog);
		SupplementGlobalTraceAttributes(pconvertedLog);
		
		return pconvertedLog;
	}

	/**
	 * Inverse of Project: an event on a view node is renamed to its original node's label and gets
	 * that node's ID. The lifecycle comes from the event name's suffix, so an event named
	 * "Review+start" gets start. Events with no node ID or no mapped view node are copied as they
	 * are.
	 */
	public static XLog ProjectBack(XLog log, PetriNet1toManyMapping map2) {
		XLogBuilder newLog = XLogBuilder.newInstance();
		newLog.startLog("XLog new Test");
		
		for (XTrace trace : log) {

			String traceName = XConceptExtension.instance().extractName(trace);
			newLog.addTrace(traceName);
			CopyTraceAttributes(newLog, trace);			
			
			for (XEvent event : trace) {
				String eventName = XConceptExtension.instance().extractName(event);
				
				String localNodeID = AlignedLog.getLocalNodeId(event);
				PetrinetNode pnOrig = null;
				if (localNodeID != null)  {
					PetrinetNode pnView = getViewNode(map2,localNodeID);
					if (map2.hasViewNode(pnView)) {
						pnOrig = map2.mapToOrig(pnView);
					}
				}
				if (pnOrig == null) {
					newLog.addEvent(eventName);
					CopyEventAttributes(newLog,event);
				}
				else {
					newLog.addEvent(pnOrig.getLabel());
					CopyEventAttributes(newLog,event);
					newLog.addAttribute(AlignedLog.ATT_NAME_NODE_ID,pnOrig.getLocalID().toString());				
					// If the name has none of the four suffixes, the copied lifecycle value is
					// kept.
					if (eventName.endsWith("+schedule")) {
						newLog.addAttribute("lifecycle:transition","schedule");	
					}
					else if (eventName.endsWith("+assign")) {
						newLog.addAttribute("lifecycle:transition","assign");	
					}
					else if (eventName.endsWith("+start")) {
						newLog.addAttribute("lifecycle:transition","start");	
					}
					else if (eventName.endsWith("+complete")) {
						newLog.addAttribute("lifecycle:transition","complete");	
					}				
				}
			}
		}
		
		XLog pconvertedLog = newLog.build();
		
		LPPAction.CopyClassifiers(log, pconvertedLog);
		LPPAction.CopyGlobalTraceAttributes(log, pconvertedLog);
		LPPAction.CopyGlobalEventAttributes(log, pconvertedLog);
		LPPAction.CopyExtensions(log, pconvertedLog);
		SupplementGlobalTraceAttributes(pconvertedLog);
		
		return pconvertedLog;
	}
	
	/**
	 * Linear scan for the original node whose local ID string equals localID; returns null when
	 * none matches. getViewNode does the same over the view nodes.
	 */
	private static PetrinetNode getOrigNode(PetriNet1toManyMapping map2,String localID) {
		for (PetrinetNode pn : map2.getOrigValues()) {
			if (pn.getLocalID().toString().equals(localID)) {
				return pn;
			}
		}
		return null;
	}

	private static PetrinetNode getViewNode(PetriNet1toManyMapping map2,String localID) {
		for (PetrinetNode pn : map2.getViewValues()) {
			if (pn.getLocalID().toString().equals(localID)) {
				return pn;
			}
		}
		return null;
	}
	/**
	 * Adds a node ID in place to each event lacking one, by matching the event's class identity
	 * from the mapping's classifier against transition labels; the first matching transition wins.
	 * Matches are cached per class identity. A class with no matching transition is not cached, so
	 * each of its events triggers a fresh scan and stays without an ID.
	 */
	public static void fixupLog(XLog log, TransEvClassMapping tmap, PetriNetDataSource pnds) {
		XFactory xfactor = new XFactoryNaiveImpl();
		
		HashMap<String,String> classToLocalNodeID = new HashMap<String,String>();
		
		for (XTrace trace : log) {
			for (XEvent event : trace) {
				String att = AlignedLog.getLocalNodeId(event);
				if (att == null) {
					String tname = tmap.getEventClassifier().getClassIdentity(event);
					if (classToLocalNodeID.containsKey(tname)) {
						String localID = classToLocalNodeID.get(tname);
						setLocalNodeId(xfactor, event, localID);
					} else {					
						for (Transition t : pnds.getAllTransitions()) {
							if (t.getLabel().equals(tname)) {
								String localID = t.getLocalID().toString();
								setLocalNodeId(xfactor, event, localID);
								classToLocalNodeID.put(tname, localID);
								break;								
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same as the other fixupLog, but a label match counts only for transitions that are view
	 * nodes of pmap, and the stored ID is that of the mapped original transition.
	 */
	public static void fixupLog(XLog log, TransEvClassMapping tmap, PetriNet1toManyMapping pmap, PetriNetDataSource pnds) {
		XFactory xfactor = new XFactoryNaiveImpl();
		
		HashMap<String,String> classToLocalNodeID = new HashMap<String,String>();
		
		for (XTrace trace : log) {
			for (XEvent event : trace) {
				String att = AlignedLog.getLocalNodeId(event);
				if (att == null) {
					String tname = tmap.getEventClassifier().getClassIdentity(event);
					if (classToLocalNodeID.containsKey(tname)) {
						String localID = classToLocalNodeID.get(tname);
						setLocalNodeId(xfactor, event, localID);
					} else {					
						for (Transition t : pnds.getAllTransitions()) {
							if (t.getLabel().equals(tname) && pmap.hasViewNode(t)) {
								Transition tx = (Transition) pmap.mapToOrig(t);

								String localID = tx.getLocalID().toString();								
								setLocalNodeId(xfactor, event, localID);
								classToLocalNodeID.put(tname, localID);
								break;								
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Puts a literal node-ID attribute with no extension into the event's own attribute map,
	 * replacing any value under that key.
	 */
	private static void setLocalNodeId(XFactory xfactor, XEvent event, String localID) {
		event.getAttributes().put(AlignedLog.ATT_NAME_NODE_ID, xfactor.createAttributeLiteral(AlignedLog.ATT_NAME_NODE_ID, localID, null));
	}
	
	
}
