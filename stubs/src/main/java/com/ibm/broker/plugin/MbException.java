// Stand-in for the broker's plug-in API: an error passed back up the flow.
package com.ibm.broker.plugin;

public class MbException extends Exception {
	public MbException(String message) {
		super(message);
	}
}
