/*
 * Base class for log preprocessing steps, plus static helpers for reading and writing XES
 * attributes. Subclasses override execute to return a new or the same log; the default returns its
 * input. The helpers read typed attribute values from events, traces and logs, collect distinct
 * values within a trace or log, and find timestamp extremes within a trace. They also copy
 * log-level metadata (extensions, global attributes, classifiers) from a source log onto a rebuilt
 * one. Subclasses in this package use them to rebuild a log through XLogBuilder while carrying
 * every attribute over.
 */
package org.ralvovik.processprofiler3d.psen.preprocess;

import java.util.Date;
import java.util.Vector;

import org.deckfour.xes.classification.XEventClassifier;
import org.deckfour.xes.extension.XExtension;
import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XAttributeBoolean;
import org.deckfour.xes.model.XAttributeContinuous;
import org.deckfour.xes.model.XAttributeDiscrete;
import org.deckfour.xes.model.XAttributeLiteral;
import org.deckfour.xes.model.XAttributeTimestamp;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.deckfour.xes.model.impl.XAttributeLiteralImpl;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.log.utils.XLogBuilder;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;

public class LPPAction {		

	public LPPAction() {		
		
	}		
	
	// Override this...
	public XLog execute(UIPluginContext context, XLog log) {
		// Default step returns the input log untouched, so a subclass that does not override
		// execute is a no-op.
		return log;
	}	
	
	/**
	 * Adds each extension of source to target's extensions. Target must already exist, so callers
	 * run this after building the new log.
	 */
	public static void CopyExtensions(XLog source, XLog target) {
	
		for (XExtension ext : source.getExtensions()) {
			target.getExtensions().add(ext);
		}									
	}
	
	/**
	 * Adds the source log's global event attributes, the defaults declared for events, to the
	 * target.
	 */
	public static void CopyGlobalEventAttributes(XLog source, XLog target) {
		
		for (XAttribute gatt : source.getGlobalEventAttributes()) {
			target.getGlobalEventAttributes().add(gatt);			
		}
	}
	
	/**
	 * Same as the event variant, for the global attributes declared on traces.
	 */
	public static void CopyGlobalTraceAttributes(XLog source, XLog target) {
		
		for (XAttribute gatt : source.getGlobalTraceAttributes()) {			
			target.getGlobalTraceAttributes().add(gatt);			
		}
	}
	
	public static void CopyClassifiers(XLog source, XLog target) {
		
		for (XEventClassifier xec : source.getClassifiers()) {
			target.getClassifiers().add(xec);			
		}
	}		
	
	/**
	 * Removes, in place, each trace that has no events.
	 */
	protected void RemoveEmptyTraces(XLog log) {
		
		for (int i = 0; i < log.size(); i++) {
			
			if (log.get(i).isEmpty()) {
				log.remove(i);
				// Stepping i back re-examines the index that now holds the next trace. Example:
				// with empty traces at 2 and 3, removing 2 shifts the old 3 to index 2, and i--
				// followed by i++ checks index 2 again. Without this step the second empty trace
				// would stay.
				i--;
			}			
		}		
	}		
	
	
	/**
	 * Appends one attribute to the element the builder currently has open, choosing the typed
	 * addAttribute overload by the value's runtime class. Only String, Date, Long, Double and
	 * Boolean are written; any other class (Integer, Float and so on) and null are dropped without
	 * notice. These are exactly the types getAttributeValue returns.
	 */
	public static void AddGenericAttribute(XLogBuilder newLog, String attrName, Object attrValue) {
	
		if (attrValue instanceof String) {
			newLog.addAttribute(attrName, (String)attrValue);
		} else if (attrValue instanceof Date) {
			newLog.addAttribute(attrName, (Date)attrValue);
		} else if (attrValue instanceof Long) {
			newLog.addAttribute(attrName, (Long)attrValue);
		} else if (attrValue instanceof Double) {
			newLog.addAttribute(attrName, (Double)attrValue);
		} else if (attrValue instanceof Boolean) {
			newLog.addAttribute(attrName, (Boolean)attrValue);
		}
	}
	
	/**
	 * Returns the named event attribute's value as its Java type: String for literal, Date for
	 * timestamp, and Boolean, Long or Double for the others. Returns null when the attribute is
	 * absent, when a literal or timestamp value is null, or when the attribute is of any other
	 * kind, so callers cannot tell these cases apart.
	 */
	public static Object getAttributeValue(XEvent evt, String name) {
		XAttribute att = evt.getAttributes().get(name);						
		
		if (att instanceof XAttributeLiteral) {
			XAttributeLiteral typed = (XAttributeLiteral)att;
			
			if (typed != null && typed.getValue() != null) {
				return typed.getValue();
			}									
		} else if (att instanceof XAttributeTimestamp) {		
			XAttributeTimestamp typed = (XAttributeTimestamp) att;
			
			if (typed != null && typed.getValue() != null) {
				return typed.getValue();
			}			
		} else if (att instanceof XAttributeBoolean) {		
			XAttributeBoolean typed = (XAttributeBoolean) att;
			
			if (typed != null) {
				Boolean value = typed.getValue();
				return value;
			}			
		} else if (att instanceof XAttributeDiscrete) {		
			XAttributeDiscrete typed = (XAttributeDiscrete) att;
			
			if (typed != null) {
				Long value = typed.getValue();
				return value;
			}			
		} else if (att instanceof XAttributeContinuous) {		
			XAttributeContinuous typed = (XAttributeContinuous) att;
			
			if (typed != null) {
				Double value = typed.getValue();
				return value;
			}			
		}
		
		return null;		
	}
	
	/**
	 * Typed reader for a literal attribute that returns null when it is absent or its value is
	 * null. The cast requires the attribute to be literal; one of another kind throws
	 * ClassCastException, so the collecting helpers below check instanceof first.
	 */
	public static String getAttributeValueLiteral(XEvent evt, String name) {
		XAttributeLiteral typed = (XAttributeLiteral) evt.getAttributes().get(name);						
		
		if (typed != null && typed.getValue() != null) {
			String value = typed.getValue();
			return value;
		}
		
		return null;		
	}		
	
	/**
	 * Same pattern for timestamps: an absent or null-valued attribute yields null, and another
	 * kind throws ClassCastException.
	 */
	public static java.util.Date getAttributeValueTimestamp(XEvent evt, String name) {
		XAttributeTimestamp typed = (XAttributeTimestamp) evt.getAttributes().get(name);						
		
		if (typed != null && typed.getValue() != null) {
			java.util.Date value = typed.getValue();
			return value;
		}
		
		return null;		
	}	
	
	/**
	 * For the Boolean, discrete and continuous readers, only absence yields null; the value is
	 * returned boxed.
	 */
	public static Boolean getAttributeValueBoolean(XEvent evt, String name) {
		XAttributeBoolean typed = (XAttributeBoolean) evt.getAttributes().get(name);						
		
		if (typed != null) {
			Boolean value = typed.getValue();
			return value;
		}
		
		return null;		
	}	
	
	public static Long getAttributeValueDiscrete(XEvent evt, String name) {
		XAttributeDiscrete typed = (XAttributeDiscrete) evt.getAttributes().get(name);						
		
		if (typed != null) {
			Long value = typed.getValue();
			return value;
		}
		
		return null;		
	}	
	
	public static Double getAttributeValueContinuous(XEvent evt, String name) {
		XAttributeContinuous typed = (XAttributeContinuous) evt.getAttributes().get(name);						
		
		if (typed != null) {
			Double value = typed.getValue();
			return value;
		}
		
		return null;		
	}			
	
	
	/**
	 * Trace-level counterpart of the event reader, with the same type mapping and null cases.
	 */
	public static Object getAttributeValue(XTrace trc, String name) {
		XAttribute att = trc.getAttributes().get(name);						
		
		if (att instanceof XAttributeLiteral) {
			XAttributeLiteral typed = (XAttributeLiteral)att;
			
			if (typed != null && typed.getValue() != null) {
				return typed.getValue();
			}									
		} else if (att instanceof XAttributeTimestamp) {		
			XAttributeTimestamp typed = (XAttributeTimestamp) att;
			
			if (typed != null && typed.getValue() != null) {
				return typed.getValue();
			}			
		} else if (att instanceof XAttributeBoolean) {		
			XAttributeBoolean typed = (XAttributeBoolean) att;
			
			if (typed != null) {
				Boolean value = typed.getValue();
				return value;
			}			
		} else if (att instanceof XAttributeDiscrete) {		
			XAttributeDiscrete typed = (XAttributeDiscrete) att;
			
			if (typed != null) {
				Long value = typed.getValue();
				return value;
			}			
		} else if (att instanceof XAttributeContinuous) {		
			XAttributeContinuous typed = (XAttributeContinuous) att;
			
			if (typed != null) {
				Double value = typed.getValue();
				return value;
			}			
		}
		
		return null;		
	}
	
	/**
	 * Trace counterparts of the typed event readers, with the same cast precondition.
	 */
	public static String getAttributeValueLiteral(XTrace trc, String name) {
		XAttributeLiteral typed = (XAttributeLiteral) trc.getAttributes().get(name);						
		
		if (typed != null && typed.getValue() != null) {
			String value = typed.getValue();
			return value;
		}
		
		return null;		
	}
	
	
		
	public static java.util.Date getAttributeValueTimestamp(XTrace trc, String name) {
		XAttributeTimestamp typed = (XAttributeTimestamp) trc.getAttributes().get(name);						
		
		if (typed != null && typed.getValue() != null) {
			java.util.Date value = typed.getValue();
			return value;
		}
		
		return null;		
	}	
	
	public static Boolean getAttributeValueBoolean(XTrace trc, String name) {
		XAttributeBoolean typed = (XAttributeBoolean) trc.getAttributes().get(name);						
		
		if (typed != null) {
			Boolean value = typed.getValue();
			return value;
		}
		
		return null;		
	}	
	
	public static Long getAttributeValueDiscrete(XTrace trc, String name) {
		XAttributeDiscrete typed = (XAttributeDiscrete) trc.getAttributes().get(name);						
		
		if (typed != null) {
			Long value = typed.getValue();
			return value;
		}
		
		return null;		
	}	
	
	public static Double getAttributeValueContinuous(XTrace trc, String name) {
		XAttributeContinuous typed = (XAttributeContinuous) trc.getAttributes().get(name);						
		
		if (typed != null) {
			Double value = typed.getValue();
			return value;
		}
		
		return null;		
	}
					
	
	/**
	 * Reads a literal attribute of the log itself, with the same null and cast rules.
	 */
	public static String getAttributeValueLiteral(XLog log, String name) {
		XAttributeLiteral typed = (XAttributeLiteral) log.getAttributes().get(name);						
		
		if (typed != null && typed.getValue() != null) {
			String value = typed.getValue();
			return value;
		}
		
		return null;		
	}		
	
	
	
	/**
	 * Collects the distinct literal values of attrName across all traces, in first-seen order.
	 * Traces where the attribute is missing or not literal are skipped. Duplicates are found by a
	 * linear contains over the Vector using equals, so the cost grows with traces times distinct
	 * values.
	 */
	protected static Vector<String> getAvailableLiteralValuesForTraces(XLog log, String attrName) {
								
		Vector<String> vals = new Vector<String>();		
		
		for (XTrace trace : log) {
			
			// Only check literal attributes.
			XAttribute att = trace.getAttributes().get(attrName);						
			
			if (att instanceof XAttributeLiteral) {
				
				String attrValue = getAttributeValueLiteral(trace, attrName);			
				
				if (attrValue != null && vals.contains(attrValue) == false) {
					vals.add(attrValue);
				}
			} 			
		}		
		
		return vals;
	}		
	
	/**
	 * Collects distinct values of attrName across one trace's events, in first-seen order. Types
	 * are mixed when events disagree on the attribute's kind. Equality is Java equals, so Long 1
	 * and Double 1.0 would both appear.
	 */
	protected static Vector<Object> getAvailableValuesForEvents(XTrace trace, String attrName) {
		
		Vector<Object> vals = new Vector<Object>();		
		
		// 
		// Type determination.
		//
		for (XEvent event : trace) {
			
			XAttribute att = event.getAttributes().get(attrName);						
			
			if (att instanceof XAttributeLiteral) {
				String attrValue = getAttributeValueLiteral(event, attrName);			
				
				if (attrValue != null && vals.contains(attrValue) == false) {
					vals.add(attrValue);
				}
			} else if (att instanceof XAttributeTimestamp) {		
				java.util.Date attrValue = getAttributeValueTimestamp(event, attrName);			
				
				if (attrValue != null && vals.contains(attrValue) == false) {
					vals.add(attrValue);
				}
			} else if (att instanceof XAttributeBoolean) {		
				Boolean attrValue = getAttributeValueBoolean(event, attrName);			
				
				if (attrValue != null && vals.contains(attrValue) == false) {
					vals.add(attrValue);					
				}
			} else if (att instanceof XAttributeDiscrete) {		
				Long attrValue = getAttributeValueDiscrete(event, attrName);			
				
				if (attrValue != null && vals.contains(attrValue) == false) {
					vals.add(attrValue);					
				}
			} else if (att instanceof XAttributeContinuous) {		
				Double attrValue = getAttributeValueContinuous(event, attrName);			
				
				if (attrValue != null && vals.contains(attrValue) == false) {
					vals.add(attrValue);					
				}				
			}		
		}		
		
		return vals;
	}		
	
	/**
	 * Literal-only variant: events whose attribute is of another kind are ignored instead of
	 * making the cast throw.
	 */
	protected static Vector<String> getAvailableLiteralValuesForEvents(XTrace trace, String attrName) {
		
		Vector<String> vals = new Vector<String>();		
		
		for (XEvent event : trace) {
			
			// Only check literal attributes.
			XAttribute att = event.getAttributes().get(attrName);						
			
			if (att instanceof XAttributeLiteral) {
				String attrValue = getAttributeValueLiteral(event, attrName);			
				
				if (attrValue != null && vals.contains(attrValue) == false) {
					vals.add(attrValue);
				}
			}		
		}		
		
		return vals;
	}			
	
	/**
	 * Distinct timestamps of one trace; two Dates count as duplicates when their millisecond
	 * values match.
	 */
	protected static Vector<java.util.Date> getAvailableTimestampValuesForEvents(XTrace trace, String attrName) {
		
		Vector<java.util.Date> vals = new Vector<java.util.Date>();		
		
		for (XEvent event : trace) {
			
			// Only check timestamp attributes.
			XAttribute att = event.getAttributes().get(attrName);						
			
			if (att instanceof XAttributeTimestamp) {
				java.util.Date attrValue = getAttributeValueTimestamp(event, attrName);			
				
				if (attrValue != null && vals.contains(attrValue) == false) {
					vals.add(attrValue);
				}
			}		
		}		
		
		return vals;
	}			
	
	/**
	 * Scans every event, not just the first, so the result is correct for traces not sorted by
	 * time. If no event has a timestamp, min stays Long.MAX_VALUE and the returned Date carries
	 * that value; callers always get a Date, never null.
	 */
	protected static java.util.Date getEarliestTimestampValue(XTrace trace, String attrName) {
		
		long min = Long.MAX_VALUE;
		
		for (XEvent event : trace) {
			
			// Only check timestamp attributes.
			XAttribute att = event.getAttributes().get(attrName);						
			
			if (att instanceof XAttributeTimestamp) {
				java.util.Date attrValue = getAttributeValueTimestamp(event, attrName);							
				
				if (attrValue != null) {
					min = Math.min(min, attrValue.getTime());
				}
			}		
		}
		
		return new java.util.Date(min);		
	}						
	
	/**
	 * Mirror of getEarliestTimestampValue; with no timestamped event the result is new
	 * Date(Long.MIN_VALUE).
	 */
	protected static java.util.Date getLatestTimestampValue(XTrace trace, String attrName) {
		
		long max = Long.MIN_VALUE;
		
		for (XEvent event : trace) {
			
			// Only check timestamp attributes.
			XAttribute att = event.getAttributes().get(attrName);						
			
			if (att instanceof XAttributeTimestamp) {
				java.util.Date attrValue = getAttributeValueTimestamp(event, attrName);							
				
				if (attrValue != null) {
					max = Math.max(max, attrValue.getTime());
				}
			}		
		}
		
		return new java.util.Date(max);		
	}		
	
	/**
	 * Finds the earliest and latest timestamps in one pass and wraps them in a TimeSpan. Example:
	 * events at 1000, 4000 and 2500 ms give the span 1000 to 4000. With no timestamps, the start
	 * is Long.MAX_VALUE and the end is Long.MIN_VALUE.
	 */
	protected static TimeSpan getDuration(XTrace trace, String attrName) {
		
		long min = Long.MAX_VALUE;
		long max = Long.MIN_VALUE;
		
		for (XEvent event : trace) {
			
			// Only check timestamp attributes.
			XAttribute att = event.getAttributes().get(attrName);						
			
			if (att instanceof XAttributeTimestamp) {
				java.util.Date attrValue = getAttributeValueTimestamp(event, attrName);							
				
				if (attrValue != null) {
					min = Math.min(min, attrValue.getTime());
					max = Math.max(max, attrValue.getTime());					
				}
			}		
		}							
		
		return new TimeSpan(new java.util.Date(min), new java.util.Date(max));		
	}				
	
	/**
	 * put replaces any existing attribute under the same key, whatever its kind, with a literal
	 * one.
	 */
	protected static void setAttributeValueLiteral(XEvent evt, String name, String value) {
		evt.getAttributes().put(name, new XAttributeLiteralImpl(name, value));
	}			
	
	protected static void setAttributeValueLiteral(XTrace trc, String name, String value) {
		trc.getAttributes().put(name, new XAttributeLiteralImpl(name, value));
	}							
	
	protected static void setAttributeValueLiteral(XLog log, String name, String value) {
		log.getAttributes().put(name, new XAttributeLiteralImpl(name, value));
	}
}
