// Stand-in for the XES event-log library: the time extension (event timestamps).
package org.deckfour.xes.extension.std;

import java.util.Date;

import org.deckfour.xes.extension.XExtension;
import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XAttributeTimestamp;
import org.deckfour.xes.model.XEvent;

public class XTimeExtension extends XExtension {
	public static final String KEY_TIMESTAMP = "time:timestamp";
	private static final XTimeExtension INSTANCE = new XTimeExtension();

	private XTimeExtension() {
		super("Time", "time", "http://www.xes-standard.org/time.xesext");
	}

	public static XTimeExtension instance() {
		return INSTANCE;
	}

	public Date extractTimestamp(XEvent event) {
		XAttribute a = event.getAttributes().get(KEY_TIMESTAMP);
		return a instanceof XAttributeTimestamp ? ((XAttributeTimestamp) a).getValue() : null;
	}
}
