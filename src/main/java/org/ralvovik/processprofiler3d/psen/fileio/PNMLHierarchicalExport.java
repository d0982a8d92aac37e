/*
 * Writes a Petri net and its nested subnets to a PNML file. export looks up the graph layout,
 * which is required, and the optional initial and final markings, then writes the XML header and
 * the root net. Places, transitions and arcs get sequential ids such as p1, t1 and a1 from
 * counters shared across the whole recursion. nodeIds maps each written node to its id so that
 * arcs and pages can refer to it. Each subnet becomes a page nested inside its parent net, and the
 * page takes the id of the transition that stands for it.
 */
package org.ralvovik.processprofiler3d.psen.fileio;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.contexts.uitopia.annotations.UIExportPlugin;
import org.ralvovik.contexts.uitopia.annotations.UITopiaVariant;
import org.ralvovik.framework.connections.ConnectionCannotBeObtained;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.framework.plugin.annotations.PluginVariant;
import org.ralvovik.framework.providedobjects.ProvidedObjectDeletedException;
import org.ralvovik.framework.providedobjects.ProvidedObjectID;
import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.connections.petrinets.behavioral.FinalMarkingConnection;
import org.ralvovik.models.connections.petrinets.behavioral.InitialMarkingConnection;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetNode;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Arc;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Place;
import org.ralvovik.models.graphbased.directed.petrinet.elements.Transition;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.compviz.PetriNetDataSource;
import org.ralvovik.processprofiler3d.compviz.SubNetDataSource;

@Plugin(name = "Export PNML Hierarchical Net", 
		parameterLabels = { "Petri net", "File" }, 
		returnLabels = {}, 
		returnTypes = {}, 
		userAccessible = true)
@UIExportPlugin(description = "Hierarchical Petrinet file", extension = "pnml")
public class PNMLHierarchicalExport {
	@PluginVariant(requiredParameterLabels = { 0, 1 }, variantLabel = "Export Hierarchical PNML")
	@UITopiaVariant(affiliation = "Queensland University of Technology", author = "Alex Sample", email = "developer@mail.example")
	public void export(UIPluginContext context, Petrinet pnet, File file) throws IOException {	
		  		
		try
		{
			// Without a layout the export is cancelled and returns before the output file is
			// opened.
			layout = context.getConnectionManager().getFirstConnection(GraphLayoutConnection.class, context, pnet);
		}
		catch (ConnectionCannotBeObtained exc)
		{	
			System.out.println ("PNMLHierarchicalExport: cannot find graph layout!");
			context.getFutureResult(0).cancel(true);
			return;
		}
		try
		{
			// If either marking connection can't be obtained, the exception is swallowed and the
			// field is left as it was. WritePlace writes no marking of that kind while the field
			// is null.
			InitialMarkingConnection initMarkingConn = context.getConnectionManager().getFirstConnection(InitialMarkingConnection.class, context, pnet);
			initMarking = (Marking)initMarkingConn.getObjectWithRole("Marking");
		}
		catch (Exception excInitMarking)
		{
			// initialMarking is null
		}
		try
		{
			FinalMarkingConnection finalMarkingConn = context.getConnectionManager().getFirstConnection(FinalMarkingConnection.class, context, pnet);
			finalMarking = (Marking)finalMarkingConn.getObjectWithRole("Marking");
		}
		catch (Exception excFinalMarking)
		{
			// finalMarking is null
		}
		
		// Output is buffered in the PrintWriter and only flushed by the close call at the end of
		// the method.
		FileWriter writer = new FileWriter(file);
		PrintWriter pwriter = new PrintWriter(writer);
		
		// init variables
		snNum = 1;
		pNum = 1;
		tNum = 1;
		aNum = 1;
		String netName = "Petri Net";
		
		// The net name is the label of the provided object that is the exported net, or "Petri Net"
		// when there is none. Objects deleted while listing are skipped.
		List<ProvidedObjectID> lst = context.getProvidedObjectManager().getProvidedObjects();
		Vector<String> lst2 = new Vector<String>();
		for (ProvidedObjectID pid : lst) {
			try {
				// Compares by identity, so only a provided object that is this exact net instance
				// contributes its label.
				if (context.getProvidedObjectManager().getProvidedObjectObject(pid, false) == pnet)
					lst2.add(context.getProvidedObjectManager().getProvidedObjectLabel(pid));
			} catch (ProvidedObjectDeletedException e) {
				e.printStackTrace();
			}
		}
		// When several provided objects hold this net, the label of the first one found is used.
		if (!lst2.isEmpty()) netName = lst2.get(0);
		
		pwriter.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
		pwriter.println("<pnml>");		
		WritePetriNet(pwriter,new PetriNetDataSource(pnet),netName);
		pwriter.println("</pnml>");

		pwriter.close();
	}
	
	// The id counters are reset at the start of each export and shared by every nesting level, so
	// each id appears only once in a file.
	private int snNum = 1;
    private int pNum = 1;
    private int tNum = 1;
    private int aNum = 1;
    private GraphLayoutConnection layout = null;
    private Marking initMarking = null;
    private Marking finalMarking = null;
    // Maps each written place and transition to its generated id. WriteArc and the page writer
    // read this map, so a node has to be written before any arc or page that refers to it.
    private HashMap<PetrinetNode,String> nodeIds = new HashMap<PetrinetNode,String>();

	// escapes XML special characters in text content and attribute values
	private static String escapeXml(String text)
	{
		if (text == null) return null;
		// "&" is replaced first so the entities added afterwards are not escaped again, e.g. "a<b"
		// becomes "a&lt;b". Null input stays null and is printed as "null".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	// Writes places, then transitions, then arcs, then subnets. This order puts every node of this
	// level into nodeIds before its arcs are written, and every transition before the page for its
	// subnet is written.
	public void WritePetriNet(PrintWriter pwriter, PetriNetDataSource pnet, String netName)
	{		
		// write net (root)
		pwriter.println("<net id=\"net1\" type=\"http://www.informatik.hu-berlin.de/top/pntd/ptNetb\">");
		pwriter.println("<name><text>" + escapeXml(netName) + "</text></name>");
		// write all places on root
		for (Place p : pnet.getPlaces()) WritePlace(pwriter, p);
		// write all transitions on root
		for (Transition t : pnet.getTransitions()) WriteTransition(pwriter, t);
		// write all edges on root
		for (Arc a : pnet.getEdges()) WriteArc(pwriter, a);
		// write all subnets as pages on root
		for (SubNetDataSource esn : pnet.getSubnets())
		{
			WritePetriNet(pwriter, esn);
		}
		pwriter.println("</net>");
	}
	
	public void WritePetriNet(PrintWriter pwriter, SubNetDataSource pnet)
	{
		// The page id is the id of the transition that the parent maps to this subnet, for example
		// t3. That id already exists because the parent wrote its transitions before recursing
		// into its subnets.
		Transition tx = pnet.getParent().getTransitionForSubnet(pnet);
		String pageId = nodeIds.get(tx);
		// write net (pages)
		pwriter.println("<page id=\"" + pageId + "\">");
		pwriter.println("<net>");
		// write all places on page
		for (Place p : pnet.getPlaces()) WritePlace(pwriter, p);
		// write all transitions on page
		for (Transition t : pnet.getTransitions()) WriteTransition(pwriter, t);
		// write all edges on page
		for (Arc a : pnet.getEdges()) WriteArc(pwriter, a);
		// write all subnets as nested pages
		for (SubNetDataSource esn : pnet.getSubnets())
		{
			WritePetriNet(pwriter, esn);
		}
		pwriter.println("</net>");
		pwriter.println("</page>");
		snNum++;
	}
	
	// The id comes from pNum across all pages, so the third place written anywhere in the file is
	// p3. A marking element is written only when the place holds more than zero tokens in that
	// marking.
	public void WritePlace(PrintWriter pwriter, Place p)
	{
		// gen id
		String placeId = "p" + pNum;
		pwriter.println("<place id=\"" + placeId + "\">");
		pwriter.println("<name><text>" + escapeXml(p.getLabel()) + "</text></name>");		
		// write node geom info
		WriteNodeGraphics(pwriter,p);
		// check if place carries marking
		if (initMarking != null)
		{
			int tokenNum = initMarking.occurrences(p);
			if (tokenNum > 0)
			{
				pwriter.println("<initialMarking>");
				pwriter.println("<text>"+tokenNum+"</text>");
				pwriter.println("</initialMarking>");
			}
		}
		if (finalMarking != null)
		{
			int tokenNum = finalMarking.occurrences(p);
			if (tokenNum > 0)
			{
				pwriter.println("<finalMarking>");
				pwriter.println("<text>"+tokenNum+"</text>");
				pwriter.println("</finalMarking>");
			}
		}
		
		pwriter.println("<toolspecific tool=\"ProM\" version=\"6.4\" localNodeID=\"" + p.getLocalID().toString() + "\"/>");
		// close place element
		pwriter.println("</place>");
		// The place is registered only after its element is written. Arcs are written after all
		// nodes of their level, so the id is ready by the time they need it.
		nodeIds.put(p, placeId);
		pNum++;
	}
	
	// Takes its id from tNum in the same way. An invisible transition gets an extra activity
	// attribute in its tool-specific element, and all transitions carry their local node id there.
	public void WriteTransition(PrintWriter pwriter, Transition t)
	{
		// gen id
		String transId = "t" + tNum;
		pwriter.println("<transition id=\"" + transId + "\">");
		pwriter.println("<name><text>" + escapeXml(t.getLabel()) + "</text></name>");		
		// write node geom info
		WriteNodeGraphics(pwriter,t);
		// write transition element
		if (t.isInvisible())
		{
			pwriter.println("<toolspecific tool=\"ProM\" version=\"6.4\" activity=\"$invisible$\" localNodeID=\"" + 
							t.getLocalID().toString() + "\"/>");
		}
		else
		{
			pwriter.println("<toolspecific tool=\"ProM\" version=\"6.4\" localNodeID=\"" + t.getLocalID().toString() + "\"/>");
		}
		pwriter.println("</transition>");
		nodeIds.put(t, transId);
		tNum++;
	}
	
	// The position and size come from the layout when one is present; otherwise the node is placed
	// at 0,0 with a size of 40 by 40. Coordinates are truncated to int, so an x of 12.7 is written
	// as 12.
	public void WriteNodeGraphics(PrintWriter pwriter, PetrinetNode pn)
	{
		pwriter.println("<graphics>");
		// query layout connections for pos info
		int px = 0;
		int py = 0;
		int pw = 40;
		int ph = 40;
		if (layout != null)
		{
			Point2D pt = layout.getPosition(pn);
			px = (int)pt.getX();
			py = (int)pt.getY();
			Dimension s = layout.getSize(pn);
			pw = s.width;
			ph = s.height;
		}
		// write node pos info
		pwriter.println("<position x=\"" + px + "\" y=\"" + py + "\"/>");
		pwriter.println("<dimension x=\"" + pw + "\" y=\"" + ph + "\"/>");	
		pwriter.println("</graphics>");
	}
	
	// Source and target ids come from nodeIds. An endpoint that is not in the map is concatenated
	// as the text "null". Each edge point becomes one position element, and an empty point list
	// gives an empty graphics element.
	public void WriteArc(PrintWriter pwriter, Arc a)
	{
		String arcId = "a" + aNum;
		String sourceId = nodeIds.get(a.getSource());
		String targetId = nodeIds.get(a.getTarget());
		
		pwriter.println("<arc id=\"" + arcId + "\" source=\"" + sourceId + "\" target=\"" + targetId + "\">");
		pwriter.println("<inscription><text>" + escapeXml(a.getLabel()) + "</text></inscription>");
		
		// find in layout
		List<Point2D> pts = layout.getEdgePoints(a);
		if (pts.isEmpty())
		{
			pwriter.println("<graphics/>");
		} else {
			pwriter.println("<graphics>");
			for (Point2D pt : pts)
			{
				int px = (int)pt.getX();
				int py = (int)pt.getY();
				pwriter.println("<position x=\"" + px + "\" y=\"" + py + "\"/>");
			}
			pwriter.println("</graphics>");	
		}
		
		pwriter.println("<toolspecific tool=\"ProM\" version=\"6.4\" localNodeID=\"" + a.getLocalID().toString() + "\"/>");
		pwriter.println("</arc>");
		aNum++;		
	}	
}
