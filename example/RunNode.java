// Plays the broker's part for one node: java -cp <built classes> example/RunNode.java <node class> <input file> [attribute=value ...]
import com.ibm.broker.plugin.*;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Plays the broker for one node run from the command line. It sets the node's attributes, builds
 * the input message, calls evaluate once and prints what reached out.
 */
public class RunNode {
	public static void main(String[] args) throws Exception {
		MbNode node = (MbNode) Class.forName(args[0]).getConstructor().newInstance();
		for (int i = 2; i < args.length; i++) {
			// Splits at the first =, so a value may itself contain =. An argument with no = makes
			// substring throw.
			String name = args[i].substring(0, args[i].indexOf('=')), value = args[i].substring(name.length() + 1);
			// Node setters come in both cases, such as setserviceName and setRegionName.
			// regionName=CICSA finds no setregionName and falls back to setRegionName.
			Method setter = setter(node, "set" + name.substring(0, 1).toLowerCase() + name.substring(1));
			if (setter == null) setter = setter(node, "set" + name.substring(0, 1).toUpperCase() + name.substring(1));
			if (setter == null) {
				System.err.println("Node " + args[0] + " has no attribute " + name);
				// Exit code 2 marks an unknown attribute, and 1 a node error.
				System.exit(2);
			}
			// Every value is passed as a String, so a setter taking another type makes invoke
			// throw.
			setter.invoke(node, value);
		}
		MbMessage message = new MbMessage();
		MbElement root = message.getRootElement();
		root.createElementAsLastChild(MbElement.TYPE_NAME, "Properties", null);
		root.createElementAsLastChild("MQMD").createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Format", "MQSTR");
		byte[] input = Files.readAllBytes(Paths.get(args[1]));
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// DefaultHandler rethrows fatal errors and ignores the rest, which keeps the parser
			// from printing its own report. Input that is not well-formed XML then lands in the
			// catch and goes in as a BLOB.
			builder.setErrorHandler(new DefaultHandler());
			Element document = builder.parse(new ByteArrayInputStream(input)).getDocumentElement();
			addXml(root.createElementAsLastChild("XML"), document);
		} catch (org.xml.sax.SAXException notXml) {
			root.createElementAsLastChild("BLOB").createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "BLOB", input);
		}
		MbMessageAssembly assembly = new MbMessageAssembly(null, new MbMessage(), new MbMessage(), new MbMessage(), message);
		try {
			((MbNodeInterface) node).evaluate(assembly, node.getInputTerminal("in"));
		} catch (MbException e) {
			System.err.println(e);
			System.exit(1);
		}
		// Only the out terminal is printed, each propagated assembly in turn.
		for (MbMessageAssembly out : node.getOutputTerminal("out").getPropagated()) {
			System.out.println("Message:");
			print(out.getMessage().getRootElement(), "  ");
			System.out.println("GlobalEnvironment:");
			print(out.getGlobalEnvironment().getRootElement(), "  ");
		}
	}

	/**
	 * Takes the first public method with that name and one parameter, inherited ones included,
	 * whatever the parameter's type.
	 */
	static Method setter(Object node, String name) {
		for (Method method : node.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == 1) return method;
		}
		return null;
	}

	static void addXml(MbElement parent, Element xml) {
		// Counts all descendant elements, not just children. An element with none becomes a
		// name-value element holding its text; any other becomes a folder whose own text is
		// dropped.
		boolean leaf = xml.getElementsByTagName("*").getLength() == 0;
		MbElement element = parent.createElementAsLastChild(leaf ? MbElement.TYPE_NAME_VALUE : MbElement.TYPE_NAME,
				xml.getTagName(), leaf ? xml.getTextContent() : null);
		NamedNodeMap attributes = xml.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			// Attributes, namespace declarations such as xmlns:q included, become name-value
			// children ahead of child elements. For example, <q a="1">x</q> gives q = x with a
			// child a = 1.
			element.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		for (Node child = xml.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) addXml(element, (Element) child);
		}
	}

	static void print(MbElement element, String indent) {
		Object value = element.getValue();
		// A byte array prints as UTF-8 text, and a null or empty value prints the name alone.
		String text = value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value == null ? "" : value.toString();
		System.out.println(indent + element.getName() + (text.isEmpty() ? "" : " = " + text));
		for (MbElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			print(child, indent + "  ");
		}
	}
}
