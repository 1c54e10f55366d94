// Stand-in for the broker's plug-in API: what the broker calls on a node with each message.
package com.ibm.broker.plugin;

public interface MbNodeInterface {
	void evaluate(MbMessageAssembly assembly, MbInputTerminal in) throws MbException;
}
