// Stand-in for the host's user-interface library: the answer of a configuration dialog.
package org.deckfour.uitopia.api.event;

public interface TaskListener {

	enum InteractionResult {
		CONTINUE, CANCEL
	}
}
