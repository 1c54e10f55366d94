// Stand-in for the CICS Transaction Gateway client: a request to run a CICS program on a commarea.
package com.ibm.ctg.client;

public class ECIRequest {
	public static final int ECI_NO_ERROR = 0;
	public static final int ECI_ERR_INVALID_DATA_LENGTH = -1;

	final byte[] commarea;
	final int commareaLength;
	int returnCode = ECI_NO_ERROR;

	public ECIRequest(int callType, String server, String userid, String password, String program,
			String transId, byte[] commarea, int commareaLength, int extendMode, int luwToken) {
		this.commarea = commarea;
		this.commareaLength = commareaLength;
	}

	/** Names the request's return code. */
	public String getCicsRcString() {
		return returnCode == ECI_ERR_INVALID_DATA_LENGTH ? "ECI_ERR_INVALID_DATA_LENGTH" : "ECI_NO_ERROR";
	}
}
