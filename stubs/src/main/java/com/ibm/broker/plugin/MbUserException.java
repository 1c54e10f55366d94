// Stand-in for the broker's plug-in API: an error raised by a node, carrying its trace text and inserts.
package com.ibm.broker.plugin;

import java.util.Arrays;

public class MbUserException extends MbException {
	public MbUserException(String className, String methodName, String messageSource, String messageKey,
			String traceText, Object[] inserts) {
		super(className + "." + methodName + " " + messageSource + " " + messageKey + ": " + traceText + " "
				+ Arrays.toString(inserts));
	}
}
