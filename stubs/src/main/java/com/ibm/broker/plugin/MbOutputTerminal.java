// Stand-in for the broker's plug-in API: a node's output terminal, keeping what it propagates for the host.
package com.ibm.broker.plugin;

import java.util.ArrayList;
import java.util.List;

public class MbOutputTerminal {
	private final List<MbMessageAssembly> propagated = new ArrayList<>();

	public void propagate(MbMessageAssembly assembly) throws MbException {
		propagated.add(assembly);
	}

	/** For the host's part: the assemblies propagated so far, as the next node would receive them. */
	public List<MbMessageAssembly> getPropagated() {
		return propagated;
	}
}
