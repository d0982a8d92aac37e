/*
 * Finds an installed replay plugin whose name contains "Partial", "Aware" and "Replay", and runs
 * it on a net and a log. IsPartialOrderAvailable only checks whether such a plugin has a
 * two-parameter method that accepts a Petrinet and an XLog. replayLog invokes the first fitting
 * method in a child context, synchronizes on it and returns its first result as a PNRepResult.
 * Both methods query the plugin manager of the parent context, so the passed context must have a
 * parent.
 */
package org.ralvovik.processprofiler3d.psen;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.deckfour.xes.model.XLog;
import org.ralvovik.contexts.uitopia.UIPluginContext;
import org.ralvovik.framework.plugin.PluginDescriptor;
import org.ralvovik.framework.plugin.PluginExecutionResult;
import org.ralvovik.models.graphbased.directed.petrinet.Petrinet;
import org.ralvovik.models.graphbased.directed.petrinet.PetrinetGraph;
import org.ralvovik.plugins.connectionfactories.logpetrinet.TransEvClassMapping;
import org.ralvovik.plugins.petrinet.replayresult.PNRepResult;

public class MyPOLogReplayer implements ILogReplayer {	 
	
	public static boolean IsPartialOrderAvailable(UIPluginContext context){
		Collection<PluginDescriptor> plugins = context.getParentContext().getPluginManager().getAllPlugins(true);
		for(PluginDescriptor pd: plugins){
			// A plugin is skipped unless its name contains all three words, because missing any
			// one of them makes the OR true.
			if (!pd.getName().contains("Partial")||!pd.getName().contains("Aware")||!pd.getName().contains("Replay"))
				continue;
			PluginExecutionResult per = null;
			UIPluginContext childContext = context.createChildContext("POChild");
			for(int i = 0; i < pd.getNumberOfMethods(); i++){
				boolean bFits = false;
				List<Class<?>> tlst = pd.getParameterTypes(i);
				// A method fits only if it has exactly two parameters whose declared types are
				// Petrinet and XLog or supertypes of them.
				if (tlst.size() == 2){
					bFits = true;
					if (!tlst.get(0).isAssignableFrom(Petrinet.class)) bFits = false;
					if (!tlst.get(1).isAssignableFrom(XLog.class)) bFits = false;
				}
				if (bFits){
					return true;
				}
			}
		}
		return false;
		
	}
	
	
	@Override
	public PNRepResult replayLog(UIPluginContext context, PetrinetGraph pgexp, XLog log){
		// the partial-order aware replayer is looked up by its plugin name
		Collection<PluginDescriptor> plugins = context.getParentContext().getPluginManager().getAllPlugins(true);
		// Only the first plugin whose name matches is tried, because every path through the loop
		// body returns and a later matching plugin is never reached.
		for(PluginDescriptor pd: plugins){
			if (!pd.getName().contains("Partial")||!pd.getName().contains("Aware")||!pd.getName().contains("Replay"))
				continue;
			PluginExecutionResult per = null;
			UIPluginContext childContext = context.createChildContext("POChild");
			try {
				for(int i = 0; i < pd.getNumberOfMethods(); i++){
					boolean bFits = false;
					List<Class<?>> tlst = pd.getParameterTypes(i);
					if (tlst.size() == 2){
						bFits = true;
						// Matching uses the runtime classes of the arguments, so a method declared
						// for a supertype of the passed net or log also fits.
						if (!tlst.get(0).isAssignableFrom(pgexp.getClass())) bFits = false;
						if (!tlst.get(1).isAssignableFrom(log.getClass())) bFits = false;
					}
					if (bFits){
						// Any cancellation, execution failure or interruption from invoking or
						// synchronizing the plugin ends the replay with null.
						per = pd.invoke(i, childContext, new Object[]{pgexp, log});
						per.synchronize();
						break;
					}
				}
			} catch (CancellationException e) {
				e.printStackTrace();
				return null;
			} catch (ExecutionException e) {
				e.printStackTrace();
				return null;
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restores the interrupt flag that was cleared when InterruptedException was
				// caught, so callers can still see it.
				Thread.currentThread().interrupt();
				return null;
			}
			// per stays null when no method of the matching plugin fits the arguments.
			if (per == null)
				return null;
			
			// The first result object of the plugin is taken as the alignment result, and a result
			// of another type would throw ClassCastException.
			PNRepResult obj = (PNRepResult)per.getResult(0);
			
			return obj;
		}
		return null;
	}


	@Override
	public TransEvClassMapping getMapping() {
		// Always returns null, because this class keeps no mapping.
		return null;
	}

}
