// Stand-in for the broker's plug-in API: an element of a message tree, with only the members the nodes call.
package com.ibm.broker.plugin;

import java.util.ArrayList;
import java.util.List;

public class MbElement {
	public static final int TYPE_NAME = 0x01000000;
	public static final int TYPE_NAME_VALUE = 0x03000000;

	private final int type;
	private String name;
	private Object value;
	private MbElement parent;
	private final List<MbElement> children = new ArrayList<>();

	MbElement(int type, String name, Object value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}

	MbElement copy() {
		MbElement copy = new MbElement(type, name, value);
		for (MbElement child : children) {
			copy.insert(copy.children.size(), child.copy());
		}
		return copy;
	}

	private MbElement insert(int index, MbElement child) {
		child.parent = this;
		children.add(index, child);
		return child;
	}

	/** Resolves an absolute path such as "/SOAP/Service" from the top of this element's tree. */
	public MbElement getFirstElementByPath(String path) {
		MbElement element = this;
		while (element.parent != null) {
			element = element.parent;
		}
		for (String step : path.split("/")) {
			if (step.isEmpty()) continue;
			MbElement found = null;
			for (MbElement child : element.children) {
				if (child.name.equals(step)) {
					found = child;
					break;
				}
			}
			if (found == null) return null;
			element = found;
		}
		return element;
	}

	public MbElement createElementAsFirstChild(int type, String name, Object value) {
		return insert(0, new MbElement(type, name, value));
	}

	public MbElement createElementAsLastChild(int type, String name, Object value) {
		return insert(children.size(), new MbElement(type, name, value));
	}

	/** Creates the folder that the named parser owns, such as "XML" or "NONE". */
	public MbElement createElementAsLastChild(String parserName) {
		// This stub only adds a plain named folder and attaches no parser, unlike the broker,
		// where the new element is owned by the named parser.
		return createElementAsLastChild(TYPE_NAME, parserName, null);
	}

	public MbElement createElementAfter(int type, String name, Object value) {
		return parent.insert(parent.children.indexOf(this) + 1, new MbElement(type, name, value));
	}

	public void detach() {
		if (parent != null) {
			parent.children.remove(this);
			parent = null;
		}
	}

	public MbElement getFirstChild() {
		return children.isEmpty() ? null : children.get(0);
	}

	public MbElement getLastChild() {
		return children.isEmpty() ? null : children.get(children.size() - 1);
	}

	public MbElement getNextSibling() {
		if (parent == null) return null;
		int next = parent.children.indexOf(this) + 1;
		return next < parent.children.size() ? parent.children.get(next) : null;
	}

	public MbElement getParent() {
		return parent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
