// Stand-in for the broker's plug-in API: the event log, written to standard error.
package com.ibm.broker.plugin;

import java.util.Arrays;

public class MbService {
	public static void logError(String className, String methodName, String messageSource, String messageKey,
			String traceText, Object[] inserts) {
		System.err.println("ERROR " + messageSource + " " + messageKey + " " + className + "." + methodName + ": "
				+ traceText + " " + Arrays.toString(inserts));
	}
}
