/*
 * Imports a PNML file into a new Petri net, together with a layout connection and, when they are
 * non-empty, initial and final markings. importFromStream reads tags until it finds pnml, rewinds
 * to the start of that tag and builds an XML tree from there. It hands the first child of the tree
 * root to a PNMLNet reader, which is chosen by the net's type attribute. The reader fills the net,
 * layout and markings passed to it. This method then registers them with the context and labels
 * the result with the reader's net name.
 */
package org.ralvovik.processprofiler3d.psen.fileio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.ralvovik.contexts.uitopia.annotations.UIImportPlugin;
import org.ralvovik.contexts.uitopia.annotations.UITopiaVariant;
import org.ralvovik.framework.abstractplugins.AbstractImportPlugin;
import org.ralvovik.framework.plugin.PluginContext;
import org.ralvovik.framework.plugin.annotations.Plugin;
import org.ralvovik.models.connections.GraphLayoutConnection;
import org.ralvovik.models.connections.petrinets.behavioral.FinalMarkingConnection;
import org.ralvovik.models.connections.petrinets.behavioral.InitialMarkingConnection;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.graphbased.directed.petrinet.impl.PetrinetImpl;
import org.ralvovik.models.semantics.petrinet.Marking;
import org.ralvovik.processprofiler3d.psen.fileio.xml.XMLNode;
import org.ralvovik.processprofiler3d.psen.fileio.xml.XMLTag;
import org.ralvovik.processprofiler3d.psen.fileio.xml.XMLTagNode;
import org.ralvovik.processprofiler3d.psen.fileio.xml.XMLTree;

@Plugin(			
			name = "Import PNML Hierarchical Net",
			parameterLabels = {"File"},
			returnLabels = {"Petri Net"},
			returnTypes = {Petrinet.class}
			)
@UIImportPlugin(description = "PNML Hierarchical Net file", extensions = { "pnml" })
public class PNMLHierarchicalImport extends AbstractImportPlugin {

	 @UITopiaVariant(
	            affiliation = "Queensland University of Technology", 
	            author = "Alex Sample", 
	            email = "developer@mail.example" )
 @Override
  protected Petrinet importFromStream(PluginContext context, InputStream input, String filename,
      long fileSizeInBytes) {
	 PetrinetImpl impl = null;
	  // open buffered reader
	  BufferedReader br = new BufferedReader(new InputStreamReader(input));
	  // stream until opening <pnml> tag
	  XMLTree tree = null;
	  while (tree == null) {
		  try {
			// A mark is set before each tag is read, so that once pnml is found, reset rewinds to
			// the start of that tag and the tree reader sees it. Any IOException from mark or
			// reset is only printed.
			br.mark(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		  XMLTag xmltag = XMLTag.ReadFrom(br);
		  if (xmltag != null) {
			  if (xmltag.isTagName("pnml")) {
				  
				  try {
					br.reset();
				} catch (IOException e) {
					e.printStackTrace();
				}
				  
				  tree = XMLTree.ReadFrom(br);
			  }
		  } else {
			  // Reaching the end of input without a pnml tag cancels the result, and null is
			  // returned.
			  context.getFutureResult(0).cancel(true);
			  break;
		  }
	  }
	  // derive and read in Petri Net
	  if (tree != null) {
		  // Only the first child of the root is read as the net element. If that child is not a
		  // tag node, no net is built and null is returned.
		  XMLNode  xn = tree.root.children.get(0);		  	  
		  if (xn instanceof XMLTagNode) {
			  XMLTagNode xtn = (XMLTagNode)xn;
			  PetrinetImpl impl1 = new PetrinetImpl("Imported Hierarchical Net");
			  GraphLayoutConnection newLayoutConn = new GraphLayoutConnection(impl1);
			  Marking initMarking = new Marking();
			  Marking finalMarking = new Marking();
			  PNMLNet pnmlNet = null;
			  // One recognised type selects PNMLNetWopedHierarchical. Any other type, and a
			  // missing type attribute, falls back to the plain PNMLNet reader.
			  if (xtn.hasAttribute("type")) {
				  if (xtn.isAttributeValue("type","http://www.pnml.org/version-2009/grammar/pnmlcoremodel")) {
					  pnmlNet = new PNMLNet();
				  } else if (xtn.isAttributeValue("type","http://www.informatik.hu-berlin.de/top/pntd/ptNetb"))
				  {
					  pnmlNet = new PNMLNetWopedHierarchical();
				  } else {
					  pnmlNet = new PNMLNet();
				  }
			  } else {
				  pnmlNet = new PNMLNet();
			  }
			  

			  pnmlNet.ReadPNMLNet(impl1, newLayoutConn, initMarking, finalMarking, (XMLTagNode)xn);
			  
			  // add connections
			  context.addConnection(newLayoutConn);
			  // add markings
			  if (!initMarking.isEmpty())
			  {
				  context.getProvidedObjectManager().createProvidedObject(pnmlNet.netName + " Initial Marking",initMarking,context);
				  context.addConnection(new InitialMarkingConnection(impl1,initMarking));			  
			  }
			  if (!finalMarking.isEmpty())
			  {
				  context.getProvidedObjectManager().createProvidedObject(pnmlNet.netName + " Final Marking",finalMarking,context);
				  context.addConnection(new FinalMarkingConnection(impl1,finalMarking));			  
			  }
			  
			  impl = impl1;
			  if (pnmlNet != null)
			  {
				  context.getFutureResult(0).setLabel(pnmlNet.netName);
			  }
			  
		  }	       
	  }	  
	  
	  return impl;
  }

  
  
}
