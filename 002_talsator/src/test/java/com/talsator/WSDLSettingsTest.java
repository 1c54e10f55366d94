/*
 * Tests a node that writes service settings from its attributes under SOAP in the global
 * environment and, when asked, strips namespace prefixes from the XML body. Each test fills the
 * global and message trees, runs the node once and compares child lists rendered by names. The
 * expectations fix the child order under SOAP/Service and require existing settings to be updated
 * rather than duplicated. They also fix how deep prefix stripping reaches.
 */
package com.talsator;

import static org.junit.Assert.assertEquals;

import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import org.junit.Test;

public class WSDLSettingsTest {
	/**
	 * JUnit makes a new instance for each test, so every test starts with empty global and message
	 * trees.
	 */
	private final MbMessage global = new MbMessage();
	private final MbMessage message = new MbMessage();

	private MbMessageAssembly evaluate(WSDLSettings node) throws Exception {
		MbMessageAssembly assembly = new MbMessageAssembly(null, new MbMessage(), global, new MbMessage(), message);
		node.evaluate(assembly, node.getInputTerminal("in"));
		return node.getOutputTerminal("out").getPropagated().get(0);
	}

	private static String names(MbElement element) {
		String names = "";
		for (MbElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			// An empty-string value still prints as Name=, so Operations= means a value of "".
			// Folders with a null value, such as Header, print as a bare name.
			names += child.getName() + (child.getValue() == null ? "" : "=" + child.getValue()) + " ";
		}
		return names;
	}

	@Test
	public void writesSettingsUnderSoap() throws Exception {
		WSDLSettings node = new WSDLSettings();
		node.setserviceName("Quotes");
		node.setserviceType("Document");
		node.setserviceActor("actor");
		node.setserviceRole("Gateway");
		node.setserviceMode("Request");
		// The spaces are expected to be trimmed: a, b,c gives three Operations entries, a, b and
		// c, each holding one Operation child.
		node.setoperation("a, b,c");
		node.setunderstood("h1,h2");
		node.setoutputOperation("getQuoteResponse");
		node.setoutputNamespace("urn:out");
		MbElement soap = evaluate(node).getGlobalEnvironment().getRootElement().getFirstElementByPath("/SOAP");

		// The order is the node's, not the setters': ServiceRole comes before ServiceActor
		// although the setters ran the other way round. h1,h2 gives two HdrEntries after the three
		// Operations.
		assertEquals("ServiceName=Quotes ServiceType=Document ServiceRole=Gateway ServiceActor=actor ServiceMode=Request "
				+ "Operations= Operations= Operations= HdrEntries= HdrEntries= ", names(soap.getFirstChild()));
		// The MbElement shown resolves paths from the top of the tree whatever element it is
		// called on, so this finds the first of the three Operations.
		MbElement operations = soap.getFirstElementByPath("/SOAP/Service/Operations");
		assertEquals("Operation=a ", names(operations));
		assertEquals("Operation=b ", names(operations.getNextSibling()));
		assertEquals("Operation=c ", names(operations.getNextSibling().getNextSibling()));
		assertEquals("Understood=h2 ", names(soap.getFirstElementByPath("/SOAP/Service").getLastChild()));
		assertEquals("Operation=getQuoteResponse Namespace=urn:out ", names(soap.getFirstElementByPath("/SOAP/Output")));
	}

	@Test
	public void updatesExistingSettingsInPlace() throws Exception {
		MbElement soap = global.getRootElement().createElementAsLastChild(MbElement.TYPE_NAME, "SOAP", "");
		MbElement service = soap.createElementAsLastChild(MbElement.TYPE_NAME, "Service", "");
		service.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "ServiceName", "Old");
		service.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "ServiceType", "Document");
		soap.createElementAsLastChild(MbElement.TYPE_NAME, "Output", "").createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Namespace", "urn:old");
		WSDLSettings node = new WSDLSettings();
		// An empty serviceName is expected to leave ServiceName=Old, while serviceType, never set
		// here, still replaces Document with RPC.
		node.setserviceName("");
		node.setoutputNamespace("urn:new");
		MbElement root = evaluate(node).getGlobalEnvironment().getRootElement();

		// A single SOAP holding only Service and Output shows that the node updates existing
		// elements in place instead of appending new ones.
		assertEquals("SOAP= ", names(root));
		assertEquals("Service= Output= ", names(root.getFirstChild()));
		assertEquals("ServiceName=Old ServiceType=RPC ", names(root.getFirstElementByPath("/SOAP/Service")));
		assertEquals("Namespace=urn:new ", names(root.getFirstElementByPath("/SOAP/Output")));
	}

	@Test
	public void stripsNamespacePrefixesThroughNestedBody() throws Exception {
		MbElement envelope = message.getRootElement().createElementAsLastChild("XML")
				.createElementAsLastChild(MbElement.TYPE_NAME, "soap:Envelope", null);
		// The namespace declaration is a plain name-value child, and its name is expected to lose
		// the xmlns prefix and become q.
		envelope.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "xmlns:q", "urn:q");
		envelope.createElementAsLastChild(MbElement.TYPE_NAME, "soap:Header", null)
				.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "q:auth", "token");
		MbElement quote = envelope.createElementAsLastChild(MbElement.TYPE_NAME, "soap:Body", null)
				.createElementAsLastChild(MbElement.TYPE_NAME, "q:getQuote", null);
		quote.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "q:symbol", "IBM");
		quote.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "market", "NYSE");
		WSDLSettings node = new WSDLSettings();
		node.setstripNamespaces("Yes");
		MbElement root = evaluate(node).getMessage().getRootElement();

		assertEquals("q=urn:q Header Body ", names(root.getFirstElementByPath("/XML/Envelope")));
		assertEquals("auth=token ", names(root.getFirstElementByPath("/XML/Envelope/Header")));
		// Prefixes are stripped two levels under Body; market has no prefix and is kept as it is.
		assertEquals("symbol=IBM market=NYSE ", names(root.getFirstElementByPath("/XML/Envelope/Body/getQuote")));
	}

	@Test
	public void stripsPastDeclarationAndElementsNamedLikeTheTop() throws Exception {
		MbElement xml = message.getRootElement().createElementAsLastChild("XML");
		xml.createElementAsLastChild(MbElement.TYPE_NAME, "XmlDecl", null);
		MbElement top = xml.createElementAsLastChild(MbElement.TYPE_NAME, "a:Top", null);
		top.createElementAsLastChild(MbElement.TYPE_NAME, "b:List", null)
				.createElementAsLastChild(MbElement.TYPE_NAME, "b:Top", null)
				.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "b:item", "1");
		top.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "b:last", "2");
		WSDLSettings node = new WSDLSettings();
		node.setstripNamespaces("Yes");
		MbElement root = evaluate(node).getMessage().getRootElement();

		// XmlDecl comes first under XML, so the stripping has to find the top element past it.
		assertEquals("XmlDecl Top ", names(root.getFirstElementByPath("/XML")));
		assertEquals("List last=2 ", names(root.getFirstElementByPath("/XML/Top")));
		// The inner b:Top and its item are stripped, and so is b:last, which follows the nested
		// Top. Meeting a name equal to the top's must not stop the walk.
		assertEquals("item=1 ", names(root.getFirstElementByPath("/XML/Top/List/Top")));
	}
}
