// Stand-in for the broker's plug-in API: the base of a node, holding its terminals.
package com.ibm.broker.plugin;

import java.util.HashMap;
import java.util.Map;

public class MbNode {
	private final Map<String, MbInputTerminal> inputTerminals = new HashMap<>();
	private final Map<String, MbOutputTerminal> outputTerminals = new HashMap<>();

	public MbInputTerminal createInputTerminal(String name) {
		MbInputTerminal terminal = new MbInputTerminal();
		inputTerminals.put(name, terminal);
		return terminal;
	}

	public MbOutputTerminal createOutputTerminal(String name) {
		MbOutputTerminal terminal = new MbOutputTerminal();
		outputTerminals.put(name, terminal);
		return terminal;
	}

	/** For the host's part: the terminal it hands to evaluate. */
	public MbInputTerminal getInputTerminal(String name) {
		return inputTerminals.get(name);
	}

	public MbOutputTerminal getOutputTerminal(String name) {
		return outputTerminals.get(name);
	}

	public String getName() {
		return getClass().getSimpleName();
	}
}
