// Stand-in for the XES event-log library: reads an XES file (log, traces, events, typed attributes,
// extensions, globals, classifiers) into the model. List and container attributes are skipped.
package org.deckfour.xes.in;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.deckfour.xes.classification.XEventAttributeClassifier;
import org.deckfour.xes.extension.XExtension;
import org.deckfour.xes.model.XAttributable;
import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.deckfour.xes.model.impl.XAttributeBooleanImpl;
import org.deckfour.xes.model.impl.XAttributeContinuousImpl;
import org.deckfour.xes.model.impl.XAttributeDiscreteImpl;
import org.deckfour.xes.model.impl.XAttributeLiteralImpl;
import org.deckfour.xes.model.impl.XAttributeTimestampImpl;
import org.deckfour.xes.model.impl.XEventImpl;
import org.deckfour.xes.model.impl.XLogImpl;
import org.deckfour.xes.model.impl.XTraceImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XesXmlParser {
	public List<XLog> parse(InputStream in) throws Exception {
		XLog log = new XLogImpl();
		for (Element e : children(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement())) {
			switch (e.getTagName()) {
			case "extension":
				// A plain extension is built from the declared fields, whereas the library's
				// parser resolves the URI to its known extension instance.
				log.getExtensions().add(new XExtension(e.getAttribute("name"), e.getAttribute("prefix"), e.getAttribute("uri")));
				break;
			case "global":
				List<XAttribute> globals = "trace".equals(e.getAttribute("scope")) ? log.getGlobalTraceAttributes() : log.getGlobalEventAttributes();
				for (Element a : children(e)) {
					XAttribute attribute = attribute(a);
					if (attribute != null) {
						globals.add(attribute);
					}
				}
				break;
			case "classifier":
				// The classifier's name is dropped here, while the library's parser keeps it.
				log.getClassifiers().add(new XEventAttributeClassifier(e.getAttribute("keys").trim().split("\\s+")));
				break;
			case "trace":
				XTrace trace = new XTraceImpl();
				for (Element t : children(e)) {
					if (t.getTagName().equals("event")) {
						XEventImpl event = new XEventImpl();
						for (Element a : children(t)) {
							put(event, a);
						}
						trace.add(event);
					} else {
						put(trace, t);
					}
				}
				log.add(trace);
				break;
			default:
				put(log, e);
			}
		}
		return Collections.singletonList(log);
	}

	private static void put(XAttributable element, Element a) throws Exception {
		XAttribute attribute = attribute(a);
		if (attribute != null) {
			element.getAttributes().put(attribute.getKey(), attribute);
		}
	}

	/**
	 * Nested attributes inside this element are not read, unlike the library, which keeps them as
	 * meta-attributes.
	 */
	private static XAttribute attribute(Element a) throws Exception {
		String key = a.getAttribute("key");
		String value = a.getAttribute("value");
		switch (a.getTagName()) {
		case "string":
		case "id":
			return new XAttributeLiteralImpl(key, value);
		case "date":
			return new XAttributeTimestampImpl(key, DatatypeFactory.newInstance().newXMLGregorianCalendar(value).toGregorianCalendar().getTime());
		case "int":
			return new XAttributeDiscreteImpl(key, Long.parseLong(value));
		case "float":
			return new XAttributeContinuousImpl(key, Double.parseDouble(value));
		case "boolean":
			return new XAttributeBooleanImpl(key, Boolean.parseBoolean(value));
		}
		return null;
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
