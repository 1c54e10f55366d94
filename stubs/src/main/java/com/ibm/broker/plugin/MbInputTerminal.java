// Stand-in for the broker's plug-in API: a node's input terminal.
package com.ibm.broker.plugin;

public class MbInputTerminal {
}
