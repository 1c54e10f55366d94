// Stand-in for the broker's plug-in API: a message tree under "Root", with only the members the nodes call.
package com.ibm.broker.plugin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class MbMessage {
	private final MbElement root;

	public MbMessage() {
		root = new MbElement(MbElement.TYPE_NAME, "Root", null);
	}

	/** A deep copy of the given message. */
	public MbMessage(MbMessage message) {
		root = message.root.copy();
	}

	public MbElement getRootElement() {
		return root;
	}

	/** The bitstream: the values of the elements that have one, in tree order. */
	public byte[] getBuffer() {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		write(root, buffer);
		return buffer.toByteArray();
	}

	private static void write(MbElement element, ByteArrayOutputStream buffer) {
		Object value = element.getValue();
		byte[] bytes = value instanceof byte[] ? (byte[]) value
				: value == null ? new byte[0] : value.toString().getBytes(StandardCharsets.UTF_8);
		buffer.write(bytes, 0, bytes.length);
		for (MbElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			write(child, buffer);
		}
	}
}
