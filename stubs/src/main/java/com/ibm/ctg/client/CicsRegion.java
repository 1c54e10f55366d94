// Stand-in for a CICS region, in process. Its one program is an echo, which runs whatever program is named.
package com.ibm.ctg.client;

import java.util.Arrays;

class CicsRegion {
	/** Runs the program on the first length bytes of the commarea and writes its reply back into it. */
	static int run(byte[] commarea, int length) {
		if (length < 0 || length > commarea.length) {
			return ECIRequest.ECI_ERR_INVALID_DATA_LENGTH;
		}
		byte[] reply = echo(Arrays.copyOf(commarea, length));
		System.arraycopy(reply, 0, commarea, 0, reply.length);
		return ECIRequest.ECI_NO_ERROR;
	}

	private static byte[] echo(byte[] input) {
		return input;
	}
}
