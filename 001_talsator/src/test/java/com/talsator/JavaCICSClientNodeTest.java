/*
 * Tests a node that sends a message's bytes to a CICS program through the gateway client. Each
 * test builds one fixed input message, runs a fresh node once and checks what reached its out
 * terminal. A success is the echoed commarea as a BLOB under NONE. A refusal is an MbUserException
 * with nothing propagated.
 */
package com.talsator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbUserException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;

public class JavaCICSClientNodeTest {
	/**
	 * Builds Properties, an MQMD whose Format is MQSTR and a BLOB body of the five bytes HELLO,
	 * then returns everything the out terminal holds. The terminal keeps every propagation, so
	 * each caller uses a new node for get(0) to be this run's output.
	 */
	private static List<MbMessageAssembly> evaluate(JavaCICSClientNode node) throws Exception {
		MbMessage message = new MbMessage();
		MbElement root = message.getRootElement();
		root.createElementAsLastChild(MbElement.TYPE_NAME, "Properties", null);
		root.createElementAsLastChild("MQMD").createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Format", "MQSTR");
		root.createElementAsLastChild("BLOB").createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "BLOB",
				"HELLO".getBytes(StandardCharsets.UTF_8));
		node.setRegionName("CICSA");
		node.setProgramName("ECHOPROG");
		node.evaluate(new MbMessageAssembly(null, new MbMessage(), new MbMessage(), new MbMessage(), message),
				node.getInputTerminal("in"));
		return node.getOutputTerminal("out").getPropagated();
	}

	private static void assertCommarea(JavaCICSClientNode node, String commarea) throws Exception {
		MbElement root = evaluate(node).get(0).getMessage().getRootElement();
		assertEquals("MQSTR", root.getFirstElementByPath("/MQMD/Format").getValue());
		assertNull(root.getFirstElementByPath("/BLOB"));
		// UnknownParserName is expected to carry the input's MQMD Format, MQSTR.
		assertEquals("MQSTR", root.getFirstElementByPath("/NONE/UnknownParserName").getValue());
		assertArrayEquals(commarea.getBytes(StandardCharsets.UTF_8), (byte[]) root.getFirstElementByPath("/NONE/BLOB").getValue());
	}

	@Test
	public void passesTheCommareaOnAsBlob() throws Exception {
		assertCommarea(new JavaCICSClientNode(), "HELLO");
		JavaCICSClientNode withMQMD = new JavaCICSClientNode();
		withMQMD.setRemoveMQMD("false");
		// With the MQMD kept, the expected commarea is the input bitstream in tree order: the
		// Format value MQSTR, then HELLO, which gives MQSTRHELLO.
		assertCommarea(withMQMD, "MQSTRHELLO");
	}

	private static void assertRefused(JavaCICSClientNode node, String expected) throws Exception {
		try {
			evaluate(node);
			fail("no MbUserException");
		} catch (MbUserException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(expected));
			// A refused request must not reach the out terminal at all.
			assertTrue(node.getOutputTerminal("out").getPropagated().isEmpty());
		}
	}

	@Test
	public void refusesBadCommareaLengthAndRemoteGateway() throws Exception {
		JavaCICSClientNode tooLong = new JavaCICSClientNode();
		tooLong.setCommareaLength("999");
		assertRefused(tooLong, "ECI_ERR_INVALID_DATA_LENGTH");
		JavaCICSClientNode remote = new JavaCICSClientNode();
		remote.setGatewayUrl("tcp://localhost");
		assertRefused(remote, "tcp://localhost port 2006");
	}
}
