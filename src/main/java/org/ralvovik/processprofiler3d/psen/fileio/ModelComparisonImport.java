/*
 * Reads a performance comparison file into two statistics nets that share one in-memory H2
 * database, and links the two with a connection. importFromStream expects a PSENData root tag,
 * then a PSEN section, then a PSENWaitingTimeTree section. Each section is consumed by helpers
 * that pull tags one after another from the same BufferedReader. Each helper starts at the tag
 * after the one its caller just read and stops at its own closing tag. Labels are registered
 * before values, so a LabelNode name can be mapped to a label name. Only the PSEN net is returned.
 */
package org.ralvovik.processprofiler3d.psen.fileio;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.ralvovik.contexts.uitopia.annotations.UIImportPlugin;
import org.ralvovik.contexts.uitopia.annotations.UITopiaVariant;
import org.ralvovik.framework.abstractplugins.AbstractImportPlugin;
import org.ralvovik.framework.plugin.PluginContext;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.processprofiler3d.psen.connections.PSENConnection;
import org.ralvovik.processprofiler3d.psen.datastructure.H2MemoryDatabase;
import org.ralvovik.processprofiler3d.psen.datastructure.IPerformanceStatisticsEnrichedNet;
import org.ralvovik.processprofiler3d.psen.datastructure.PSENLabel;
import org.ralvovik.processprofiler3d.psen.datastructure.PerformanceStatisticsDB;
import org.ralvovik.processprofiler3d.psen.fileio.xml.XMLTag;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;

@Plugin(
	name = "Import Performance Comparison",
	parameterLabels = {"File"},
		returnLabels = {"PerformanceStatisticsEnrichedNet"},
	returnTypes = {IPerformanceStatisticsEnrichedNet.class})
@UIImportPlugin(description = "Performance Comparison file", extensions = { "pcf" })
public class ModelComparisonImport extends AbstractImportPlugin {

	 @UITopiaVariant(
	            affiliation = "Queensland University of Technology", 
	            author = "Alex Sample", 
	            email = "developer@mail.example" )
 @Override
  protected IPerformanceStatisticsEnrichedNet importFromStream(PluginContext context, InputStream input, String filename,
      long fileSizeInBytes) {
	  // All helpers share this reader, so the position left by each call decides which tag the
	  // next call sees; the order of calls here must follow the file layout.
	  BufferedReader br = new BufferedReader(new InputStreamReader(input));
	  IPerformanceStatisticsEnrichedNet psen = null;
	  IPerformanceStatisticsEnrichedNet wten = null;
	  
	  XMLTag tag;
	  tag = XMLTag.ReadFrom(br);
	  if (tag.getTagName().equals("PSENData")) {
		  H2MemoryDatabase h2db = new H2MemoryDatabase();
		  // When the H2 driver is missing nothing is parsed and the pending result is cancelled,
		  // so the method returns null.
		  if (h2db.isDriverAvailable()) {
			  XMLTag tag2;
			  tag2 = XMLTag.ReadFrom(br);
			  String psenName = "Performance Statistics Enriched Net";
			  if (tag2.hasAttribute("name"))
			  {
				  psenName = tag2.getAttribute("name"); 
			  }			  
			  
			  // If the second tag is not PSEN, psen stays null, no connection is added and null is
			  // returned, although the result label is still set below.
			  if (tag2.getTagName().equals("PSEN")) { 
				  psen = ReadPSEN(h2db, br);  
			  }		  
			  // ReadPSEN stops on the closing PSEN tag, so the next tag read here is expected to
			  // open the waiting-time tree.
			  tag2 = XMLTag.ReadFrom(br);			  
			  if (tag2.getTagName().equals("PSENWaitingTimeTree")) { 
				wten = ReadWaitingTimeTree(h2db, br);
			  }
			  // The connection is added and update is called only when both sections were read,
			  // and only after both nets are fully filled.
			  if (psen != null && wten != null)
			  {
				  context.addConnection(new PSENConnection(psen,wten));
				  psen.update();
				  wten.update();
				  System.out.println("PSEN value count: " + psen.getValueCount());
				  System.out.println("WTEN value count: " + wten.getValueCount());
			  }
			  context.getFutureResult(0).setLabel(psenName);
		  } else {
			  context.getFutureResult(0).cancel(true);
		  }
	  }
	  
	  return psen;
  }

  
  // Creates a statistics store set up by InitPSEN on the shared database and fills it until the
  // closing PSEN tag or the end of input. For a Label, a type value of 1 maps to true and any
  // other integer maps to false; for example aggtype "2" with type "0" gives aggregation 2 and
  // false. A non-numeric aggtype or type throws NumberFormatException.
  private IPerformanceStatisticsEnrichedNet ReadPSEN(H2MemoryDatabase h2db, BufferedReader br) {
	  PerformanceStatisticsDB psen = new PerformanceStatisticsDB(h2db);
	  psen.InitPSEN();
	  
	  XMLTag tag;
	  tag = XMLTag.ReadFrom(br);
	  while (tag != null) {		 
		  if (tag.getTagName().equals("Label"))
		  {
			  String labelName = tag.getAttribute("name");
			  String labelNodeName = tag.getAttribute("node");
			  String labelAggType = tag.getAttribute("aggtype");
			  String labelType = tag.getAttribute("type");
			  psen.addLabel(new PSENLabel(labelName,labelNodeName,Integer.parseInt(labelAggType),Integer.parseInt(labelType) == 1));			  
			  // Skips the label's content up to its closing tag, so that its child tags are not
			  // taken for Label or Transition entries.
			  ReadPSENLabel(br);
		  }
		  
		  if (tag.getTagName().equals("Transition"))
		  {
			  String transitionName = tag.getAttribute("id");
			  ReadPSENTransition(br, psen, transitionName);
		  }
		  
		  if (tag.getTagName().equals("PSEN") && tag.getIsClosingTag()) {
			  break;
		  }
		  
		  tag = XMLTag.ReadFrom(br);		
	  }
	  return psen;
  }
  
  // Discards tags until a closing Label tag or the end of input. The name and the closing flag
  // must both match, so an opening Label tag met on the way is skipped as well.
  private void ReadPSENLabel(BufferedReader br) {
	  XMLTag tag;
	  tag = XMLTag.ReadFrom(br);
	  while ((tag != null) && (!tag.getTagName().equals("Label") || !tag.getIsClosingTag()) ) {
		  tag = XMLTag.ReadFrom(br);
	  }
  }
  
  // For each LabelNode, looks up the label registered for that node name. If several labels match,
  // the last one in getLabels order wins. If none matches, the node name itself is used as the
  // label name. The loop ends at the closing Transition tag.
  private void ReadPSENTransition(BufferedReader br, IPerformanceStatisticsEnrichedNet psen, String tName) {
	  XMLTag tag;
	  tag = XMLTag.ReadFrom(br);
	  while (tag != null) {
		  if (tag.getTagName().equals("LabelNode")) {
			  String labelNodeName = tag.getAttribute("name");
			  String labelName = "";
			  for (PSENLabel l : psen.getLabels())
			  {
				 if ( l.getNodeName().equals(labelNodeName)) 
					 labelName = l.getLabelName();
			  }			  
			  if (labelName != "") ReadPSENLabelNode(br, psen, tName, labelName); else ReadPSENLabelNode(br, psen, tName, labelNodeName);			  
		  }	  
		  if (tag.getTagName().equals("Transition") && tag.getIsClosingTag()) {
			  break;
		  }
		  tag = XMLTag.ReadFrom(br);
	  }
  }

  // Each Value tag's text is trimmed, parsed as a double and stored under the transition, the
  // label and the tag's trace attribute; for example " 12.5 " is stored as 12.5. A null text ends
  // the loop early. Text that is not a number throws NumberFormatException. After each value, one
  // more tag is read, which is expected to be the closing Value tag.
  private void ReadPSENLabelNode(BufferedReader br, IPerformanceStatisticsEnrichedNet psen, String tName, String lName) {      
	  XMLTag tag;
	  tag = XMLTag.ReadFrom(br);

	  while (tag != null) {
		  if (tag.getTagName().equals("Value")) {
				String traceid = tag.getAttribute("trace");
				String val = XMLTag.ReadToNextTag(br);
				if (val == null) break;
				double d = Double.parseDouble(val.trim());
				psen.addValue(tName,lName,traceid,d);

				XMLTag tag2 = XMLTag.ReadFrom(br);
				if (tag2.getTagName() == "Value") {
					if (!tag2.getIsClosingTag()) {
					}
				}
		  }
		  if (tag.getTagName().equals("LabelNode") && tag.getIsClosingTag()) {
				break;
			}
		  tag = XMLTag.ReadFrom(br); 
	  }
  }

  
  // Follows the same walk as ReadPSEN, but the store is set up with InitWTEN. Values sit under
  // TransitionPair entries, and the walk ends at the closing PSENWaitingTimeTree tag.
  private IPerformanceStatisticsEnrichedNet ReadWaitingTimeTree(H2MemoryDatabase h2db, BufferedReader br) {
	  PerformanceStatisticsDB wten = new PerformanceStatisticsDB(h2db);
	  wten.InitWTEN();
	  
	  XMLTag tag;
	  tag = XMLTag.ReadFrom(br);
	  while (tag != null) {		 
		  if (tag.getTagName().equals("Label"))
		  {
			  String labelName = tag.getAttribute("name");
			  String labelNodeName = tag.getAttribute("node");
			  String labelAggType = tag.getAttribute("aggtype");
			  String labelType = tag.getAttribute("type");
			  wten.addLabel(new PSENLabel(labelName,labelNodeName,Integer.parseInt(labelAggType),Integer.parseInt(labelType) == 1));			  
			  ReadPSENLabel(br);
		  }
		  
		  if (tag.getTagName().equals("TransitionPair"))
		  {
			  String transitionName = tag.getAttribute("id");
			  ReadTreeTransitionPair(br, wten, transitionName);
		  }
		  
		  if (tag.getTagName().equals("PSENWaitingTimeTree") && tag.getIsClosingTag()) {
			  break;
		  }
		  tag = XMLTag.ReadFrom(br);
	  } 
	  return wten;
  }
 
  // Uses the same label lookup as ReadPSENTransition: the last matching label wins, and the node
  // name is used when no label matches. Values are read as time spans until the closing
  // TransitionPair tag.
  private void ReadTreeTransitionPair(BufferedReader br, IPerformanceStatisticsEnrichedNet psen, String tName) {
	  XMLTag tag;
	  tag = XMLTag.ReadFrom(br);
	  while (tag != null) {
		  if (tag.getTagName().equals("LabelNode")) {
			  String labelNodeName = tag.getAttribute("name");
			  String labelName = "";
			  for (PSENLabel l : psen.getLabels())
			  {
				 if ( l.getNodeName().equals(labelNodeName)) 
					 labelName = l.getLabelName();
			  }			  
			  if (labelName != "") ReadTreeSimpleLabel(br, psen, tName, labelName); 
			  else ReadTreeSimpleLabel(br, psen, tName, labelNodeName);			  
		  }	  
		  if (tag.getTagName().equals("TransitionPair") && tag.getIsClosingTag()) {
			  break;
		  }
		  tag = XMLTag.ReadFrom(br);
	  }
  }

private void ReadTreeSimpleLabel(BufferedReader br, IPerformanceStatisticsEnrichedNet psen, String tName, String lName) {      
	  XMLTag tag;
	  tag = XMLTag.ReadFrom(br);
	  
	  while (tag != null) {
		if (tag.getTagName().equals("Value")) {
			String traceid = tag.getAttribute("trace");
			String val = XMLTag.ReadToNextTag(br);
			if (val == null) break;
			// The text is parsed as a double and truncated toward zero to a long before it is
			// wrapped in a TimeSpan, so "1500.9" becomes 1500. The stored value is whatever
			// getMilliseconds returns for that span.
			Long lval = (long)Double.parseDouble(val.trim());
			psen.addValue(tName,lName,traceid,(double)(new TimeSpan(lval).getMilliseconds()));

			XMLTag tag2 = XMLTag.ReadFrom(br);
			if (tag2.getTagName() == "Value") {
				if (!tag2.getIsClosingTag()) {
				}
			}
		}
		if (tag.getTagName().equals("LabelNode") && tag.getIsClosingTag()) {
			break;
		}      	
		tag = XMLTag.ReadFrom(br); 
	} 
  }
 
}
