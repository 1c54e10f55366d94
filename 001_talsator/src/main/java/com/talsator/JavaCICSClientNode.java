package com.talsator;

import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbInputTerminal;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbNode;
import com.ibm.broker.plugin.MbNodeInterface;
import com.ibm.broker.plugin.MbOutputTerminal;
import com.ibm.broker.plugin.MbService;
import com.ibm.broker.plugin.MbUserException;
import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.JavaGateway;

/**
 * Broker node that sends the message to a CICS program through a CICS Transaction Gateway and
 * propagates the returned commarea on "out" as a BLOB body.
 */
public class JavaCICSClientNode extends MbNode implements MbNodeInterface {
	String _regionName = "";
	String _programName = "";
	String _userid = "";
	String _password = "";
	String _transId = "";
	String _gatewayUrl = "local://";
	int _gatewayPort = 2006;
	int _commareaLength = 0;
	boolean _removeMQMD = true;
	
	JavaGateway jgw = new JavaGateway();
	
	public JavaCICSClientNode() throws MbException
	{
		 createInputTerminal("in");
		 createOutputTerminal("out");
		 createOutputTerminal("failure");
	}
	
	public static String getNodeName() {
		return "ComIsvJavaCICSClientNode";
	}
	
	/**
	 * Logs to the event log, then always throws, so this never returns normally.
	 */
	private void logErrorMessage(String className, String methodName, String traceText, Object[] inserts) throws MbException {
		// This is to log in the Event Log.
		MbService.logError(className, methodName, "WMQIV210", "2949", traceText, inserts);
        // Throwing an MbException passes the error back up the flow.
		throw new MbUserException(className, methodName, "WMQIV210", "2949", traceText, inserts);
	}

	@Override
	public void evaluate(MbMessageAssembly assembly, MbInputTerminal in) throws MbException
	{
		try {

			// The gateway is opened on the first message and reused afterwards, so URL or port
			// changes made after it opens take no effect. Threads of additional instances open it once.
			synchronized (jgw) {
				if (!jgw.isOpen()) {
					jgw.setURL(_gatewayUrl);
					jgw.setPort(_gatewayPort);
					jgw.open();
				}
			}
			
			
			// Copy message content
			MbMessage newMsg = new MbMessage(assembly.getMessage());
			
			// The MQMD is detached here so that it is not part of the buffer sent as the commarea.
			if (_removeMQMD) {
				MbElement rootElement = newMsg.getRootElement();
				MbElement mqmdElement = rootElement.getFirstElementByPath("/MQMD");
				if (mqmdElement != null) {
					mqmdElement.detach();
				}
			}

			
			byte[] commArea = new byte[_commareaLength];
			// The commarea is the serialized message, without the MQMD when _removeMQMD is set.
			commArea = newMsg.getBuffer();

			// The length passed comes from the CommareaLength property, not from the buffer size,
			// and defaults to 0.
			ECIRequest ero = new ECIRequest(
			    1, 						// Call type
			    _regionName,  			// CICS server
			    _userid, 				// UserName
			    _password,  			// Password 
			    _programName,  			// Program to be called 
			    _transId,  				// TransId
			    commArea,  				// Commarea byte
				_commareaLength, 		// Commarea length 
			    0, 						// No Extend
			    0   					// No LUW token
			);

			
			int iRc = jgw.flow(ero);
			
		    // Any nonzero flow result throws from logErrorMessage, so the output below is built
		    // only when flow returns 0.
		    if(iRc != 0)
		    {
		    	// Trigger an exception and allow other supplied handlers to deal with the problem
				String[] inserts = new String[10];
				inserts[0] =  "CICS Interface Error ";
				inserts[1] =  "CICS RC: ";
				inserts[2] =  String.valueOf(ero.getCicsRcString());		// CICS Return Code for information only.
				inserts[3] =  " Flow RC: ";
				inserts[4] =  String.valueOf(iRc);							// Return code from Flow Operation.
				inserts[5] =  "";
				inserts[6] =  "";
				inserts[7] =  "";
				inserts[8] =  "";
				inserts[9] =  "";

				// Note the information string below will be written to the Broker EventLog.
				logErrorMessage("JavaGateway", "flow", String.valueOf(ero.getCicsRcString()), inserts);
			}
			
			// Start again from a copy of the input message
			newMsg = new MbMessage(assembly.getMessage());

			// Replace the message body with the commarea as a BLOB.
			MbElement rootElement = newMsg.getRootElement();
			// The last child of the root is taken to be the body and is replaced.
			MbElement messageElement = rootElement.getLastChild();
			messageElement.detach();
			
			messageElement = rootElement.createElementAsLastChild("NONE");
			MbElement parserNameElement = messageElement.createElementAsFirstChild(MbElement.TYPE_NAME_VALUE, "UnknownParserName", "MQSTR");
			parserNameElement.createElementAfter(MbElement.TYPE_NAME_VALUE, "BLOB", commArea);

			MbMessageAssembly newAssembly = new MbMessageAssembly(assembly, newMsg);

			MbOutputTerminal out = getOutputTerminal("out");

			out.propagate(newAssembly);

		} catch (MbException mbe) {
			
			// Rethrown as is, so the generic handler below does not wrap broker exceptions again.
			throw mbe;
			
		} catch (Exception e) {

	    	// Trigger an exception and allow other supplied handlers to deal with the problem
			String[] inserts = new String[10];
			inserts[0] =  "CICS Interface error";
			// A null message becomes the text "null".
			inserts[1] =  String.valueOf(e.getMessage());
			inserts[2] =  "";
			inserts[3] =  "";
			inserts[4] =  "";
			inserts[5] =  "";
			inserts[6] =  "";
			inserts[7] =  "";
			inserts[8] =  "";
			inserts[9] =  "";

			// Note the information string below will be written to the Broker EventLog.
			logErrorMessage(getNodeName(), "evaluate", String.valueOf(e.getMessage()), inserts);
			
		}

	}
	
	/**
	 * The broker calls this when the node is deleted or its flow redeployed; the gateway is closed.
	 */
	public void onDelete() {
		try {
			if (jgw.isOpen()) jgw.close();
		} catch (Exception e) {
			// The node is going away, so a gateway that fails to close is not reported.
		}
	}

	public String toString() {
		return this.getName();
	}

	public String getRegionName() {
		return _regionName;
	}

	public void setRegionName(String regionName) {
		_regionName = regionName;
	}

	public String getProgramName() {
		return _programName;
	}

	public void setProgramName(String programName) {
		_programName = programName;
	}

	public String getUserid() {
		return _userid;
	}

	public void setUserid(String userid) {
		// An empty string becomes null, but the initial value stays "" until the setter is called.
		if ("".equals(userid)) _userid = null;
		else _userid = userid;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		if ("".equals(password)) _password = null;
		else _password = password;
	}

	public String getTransId() {
		return _transId;
	}

	public void setTransId(String transId) {
		if ("".equals(transId)) _transId = null;
		else _transId = transId;
	}

	public String getCommareaLength() {
		return String.valueOf(_commareaLength);
	}

	public void setCommareaLength(String commareaLength) {
		// Non-numeric text throws NumberFormatException when the property is set.
		_commareaLength = Integer.parseInt(commareaLength);
	}
	
	public String getRemoveMQMD() {
		return String.valueOf(_removeMQMD);
	}

	public void setRemoveMQMD(String removeMQMD) {
		// Only the exact, case-sensitive "true" enables removal, and null throws.
		if (removeMQMD.equals("true")) _removeMQMD = true;
		else _removeMQMD = false;
	}

	public String getGatewayUrl() {
		return _gatewayUrl;
	}

	public void setGatewayUrl(String gatewayUrl) {
		_gatewayUrl = gatewayUrl;
	}

	public String getGatewayPort() {
		return String.valueOf(_gatewayPort);
	}

	public void setGatewayPort(String gatewayPort) {
		_gatewayPort = Integer.parseInt(gatewayPort);
	}

}
