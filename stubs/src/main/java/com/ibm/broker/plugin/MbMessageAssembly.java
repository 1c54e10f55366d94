// Stand-in for the broker's plug-in API: a message with its environments and exception list.
package com.ibm.broker.plugin;

public class MbMessageAssembly {
	private final MbMessage localEnvironment;
	private final MbMessage globalEnvironment;
	private final MbMessage exceptionList;
	private final MbMessage message;

	/** A new message that keeps the environments and exception list of the given assembly. */
	public MbMessageAssembly(MbMessageAssembly assembly, MbMessage message) {
		this(assembly, assembly.localEnvironment, assembly.globalEnvironment, assembly.exceptionList, message);
	}

	public MbMessageAssembly(MbMessageAssembly assembly, MbMessage localEnvironment, MbMessage globalEnvironment,
			MbMessage exceptionList, MbMessage message) {
		this.localEnvironment = localEnvironment;
		this.globalEnvironment = globalEnvironment;
		this.exceptionList = exceptionList;
		this.message = message;
	}

	public MbMessage getMessage() {
		return message;
	}

	public MbMessage getGlobalEnvironment() {
		return globalEnvironment;
	}

	public MbMessage getLocalEnvironment() {
		return localEnvironment;
	}

	public MbMessage getExceptionList() {
		return exceptionList;
	}
}
