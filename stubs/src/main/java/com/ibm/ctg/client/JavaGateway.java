// Stand-in for the CICS Transaction Gateway client: only a "local:" gateway exists, backed by CicsRegion.
package com.ibm.ctg.client;

import java.io.IOException;

public class JavaGateway {
	private String url;
	private int port;
	private boolean open;

	public void setURL(String url) {
		this.url = url;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isOpen() {
		return open;
	}

	public void open() throws IOException {
		if (url == null || !url.startsWith("local:")) {
			throw new IOException("No gateway at " + url + " port " + port);
		}
		open = true;
	}

	public void close() throws IOException {
		open = false;
	}

	/** Runs the request in the CICS region and returns its return code. */
	public int flow(ECIRequest request) {
		request.returnCode = CicsRegion.run(request.commarea, request.commareaLength);
		return request.returnCode;
	}
}
