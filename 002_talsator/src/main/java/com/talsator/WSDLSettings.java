/*
 * A Java message-broker node that, for each message arriving on its "in" terminal, builds a new
 * assembly from the incoming parts and records SOAP service settings from its string fields under
 * /SOAP in the global environment. It optionally removes namespace prefixes from element names in
 * the XML body. It then propagates the new assembly to "out". The fields are filled through the
 * get/set pairs and read only by evaluate, so every setting applies to every message that follows.
 */
package com.talsator;

import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbInputTerminal;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbNode;
import com.ibm.broker.plugin.MbNodeInterface;
import com.ibm.broker.plugin.MbOutputTerminal;

public  class WSDLSettings extends MbNode
        implements MbNodeInterface {
    /**
     * An empty string means "not configured": most settings are written into the tree only when
     * they are non-empty.
     */
    private String _ServiceName = "";
    /**
     * ServiceType has no emptiness check in evaluate, so this default of "RPC" is written for
     * every message unless a setter replaces it.
     */
    String _ServiceType = "RPC";
    String _ServiceRole = "EndPoint";
    String _ServiceMode = "Response";
    String _ServiceActor = "";
    String _OutputNamespace = "";
    String _Operation = "";
    String _Understood = "";
    String _StripNamespaces = "";
    String _OutputOperation = "";

    public WSDLSettings() throws MbException
    {
        // evaluate looks up "out" by this exact name, so renaming the terminal here stops all
        // propagation without raising an error.
        createInputTerminal("in");
        createOutputTerminal("out");
        createOutputTerminal("failure");
    }

    public void evaluate(MbMessageAssembly assembly, MbInputTerminal in) throws MbException
    {
        MbElement soapElement = null;
        MbElement serviceElement = null;
        MbElement HdrEntriesElement = null;
        MbElement outputElement = null;
        MbElement rootElement = null;
        MbElement operationsElement = null;
        String op = this._Operation;
        String mustunderstand = this._Understood;
        // grab the global environment
        MbMessage newEnvironment = new MbMessage(assembly.getGlobalEnvironment());
        // grab the local environment
        MbMessage newlocalEnvironment = new MbMessage(assembly.getLocalEnvironment());
        // grab the exception list
        MbMessage newexceptionList = new MbMessage(assembly.getExceptionList());
        // grab the message
        MbMessage newMsg = new MbMessage(assembly.getMessage());
        // All tree edits below go through newAssembly, and that is the assembly passed downstream,
        // not the one that arrived.
        MbMessageAssembly newAssembly =
                new MbMessageAssembly(assembly, newlocalEnvironment, newEnvironment, newexceptionList, newMsg);
        rootElement = newAssembly.getGlobalEnvironment().getRootElement();
        // Paths start at the environment root, so the settings live at Root/SOAP; the block is
        // created as the first child when absent.
        soapElement = rootElement.getFirstElementByPath("/SOAP");
        if (soapElement == null) {
            soapElement = rootElement.createElementAsFirstChild(MbElement.TYPE_NAME, "SOAP", "");
        }
        serviceElement = rootElement.getFirstElementByPath("/SOAP/Service");
        if (serviceElement == null) {
            serviceElement = soapElement.createElementAsFirstChild(MbElement.TYPE_NAME, "Service", "");
        }
        // When ServiceName is empty, any ServiceName already in the tree is left as it is rather
        // than cleared.
        if (!this._ServiceName.equals("")) {
            if (rootElement.getFirstElementByPath("/SOAP/Service/ServiceName") == null) {
                serviceElement.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "ServiceName", this._ServiceName);
            }
            else {
                rootElement.getFirstElementByPath("/SOAP/Service/ServiceName").setValue(this._ServiceName);
            }
        }
        // Unlike the other settings this is always written, even as an empty string if the setter
        // was given one.
        if (rootElement.getFirstElementByPath("/SOAP/Service/ServiceType") == null) {
            serviceElement.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "ServiceType", this._ServiceType);
        }
        else {
            rootElement.getFirstElementByPath("/SOAP/Service/ServiceType").setValue(this._ServiceType);
        }
        // ServiceRole, like ServiceMode below, is written only when an operation list is
        // configured, whatever the role value itself is.
        if (!this._Operation.equals("")) {
            if (rootElement.getFirstElementByPath("/SOAP/Service/ServiceRole") == null) {
                serviceElement.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "ServiceRole", this._ServiceRole);
            }
            else {
                rootElement.getFirstElementByPath("/SOAP/Service/ServiceRole").setValue(this._ServiceRole);
            }
        }
        if (!this._ServiceActor.equals("")) {
            if (rootElement.getFirstElementByPath("/SOAP/Service/ServiceActor") == null) {
                serviceElement.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "ServiceActor", this._ServiceActor);
            }
            else {
                rootElement.getFirstElementByPath("/SOAP/Service/ServiceActor").setValue(this._ServiceActor);
            }
        }
        if (!this._Operation.equals("")) {
            if (rootElement.getFirstElementByPath("/SOAP/Service/ServiceMode") == null) {
                serviceElement.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "ServiceMode", this._ServiceMode);
            }
            else {
                rootElement.getFirstElementByPath("/SOAP/Service/ServiceMode").setValue(this._ServiceMode);
            }
        }
        // Splits the comma list into one Operations element per entry, each appended as a new
        // child, so elements already present are kept and more are added. Only the text after each
        // comma is trimmed: "a, b ,c" gives "a", "b " and "c".
        if (!this._Operation.equals("")) {
        while (op.indexOf(",") >= 0) {
                operationsElement = serviceElement.createElementAsLastChild(MbElement.TYPE_NAME,"Operations","");
                operationsElement.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Operation", op.substring(0, op.indexOf(",")));
                op = op.substring(op.indexOf(",")+1);
                op = op.trim();
            }
        operationsElement = serviceElement.createElementAsLastChild(MbElement.TYPE_NAME,"Operations","");
        operationsElement.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Operation", op);
    }

        // Same split as for operations: each comma-separated entry becomes an Understood value in
        // its own new HdrEntries element, appended after any that already exist.
        if (!this._Understood.equals("")) {
            while (mustunderstand.indexOf(",") >= 0) {
                HdrEntriesElement = serviceElement.createElementAsLastChild(MbElement.TYPE_NAME,"HdrEntries","");
                HdrEntriesElement.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Understood", mustunderstand.substring(0, mustunderstand.indexOf(",")));
                mustunderstand = mustunderstand.substring(mustunderstand.indexOf(",")+1);
                mustunderstand = mustunderstand.trim();
            }
            HdrEntriesElement = serviceElement.createElementAsLastChild(MbElement.TYPE_NAME,"HdrEntries","");
            HdrEntriesElement.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Understood", mustunderstand);
        }

        // Output is appended after Service when missing, and its Operation and Namespace are then
        // set or replaced only when configured.
        outputElement = rootElement.getFirstElementByPath("/SOAP/Output");
        if (outputElement == null) {
            outputElement = soapElement.createElementAsLastChild(MbElement.TYPE_NAME,"Output","");
        }
        if (!this._OutputOperation.equals("")) {
            if (rootElement.getFirstElementByPath("/SOAP/Output/Operation") == null) {
                outputElement.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Operation", this._OutputOperation);
            }
            else {
                rootElement.getFirstElementByPath("/SOAP/Output/Operation").setValue(this._OutputOperation);
            }
        }
        if (!this._OutputNamespace.equals("")) {
            if (rootElement.getFirstElementByPath("/SOAP/Output/Namespace") == null) {
                outputElement.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Namespace", this._OutputNamespace);
            }
            else {
                rootElement.getFirstElementByPath("/SOAP/Output/Namespace").setValue(this._OutputNamespace);
            }
        }
        // Only the exact, case-sensitive value "Yes" turns stripping on; "yes" or "true" leave the
        // body unchanged.
        if (this._StripNamespaces.equals("Yes")) {
            rootElement = newAssembly.getMessage().getRootElement();
            rootElement = rootElement.getFirstElementByPath("/XML");
            // A body from another parser has no /XML tree, and then nothing is walked.
            rootElement = rootElement == null ? null : rootElement.getFirstChild();
            // myRef is the element being visited and holdRef the last one visited. The walk starts
            // at the first child of /XML and also reaches that child's later siblings, because the
            // climb below takes next siblings until it is back at /XML.
            MbElement myRef = rootElement;
            MbElement holdRef = rootElement;
            // Depth-first walk of the XML body, stripping the namespace prefix from every element name

            while(myRef != null) {
                // Goes down first children, renaming each element on the way, until a leaf is
                // passed.
                while(myRef != null) {
                    myRef = stripNamespace(myRef);
                    holdRef = myRef;
                    myRef = myRef.getFirstChild();
                }
                // Climb back up: take the next sibling, or else the parent's next sibling. Stop
                // once the climb is back at the XML root that holds the starting element.
                while (myRef == null && holdRef != rootElement.getParent()) {
                    // Trace for /XML with one child a:Root holding b:X and c:Y: after X the climb
                    // takes its sibling Y; after Y it steps up to Root, whose next sibling is
                    // null; it then steps up to /XML, which ends the loop.
                    myRef = holdRef.getNextSibling();
                    if (myRef == null) {
                        holdRef = holdRef.getParent();
                        myRef = holdRef.getNextSibling();
                    }
                }
            }
        }
        // A null terminal just skips propagation, so the edited assembly is silently dropped.
        MbOutputTerminal out = getOutputTerminal("out");

        // send the whole assembly along
        if(out != null)
        {
            out.propagate(newAssembly);
        }
    }

    // Strip off namespace
    public MbElement stripNamespace(MbElement element) throws MbException
    {
        // Removes only the text up to the first colon, so "soap:Envelope" becomes "Envelope" and
        // "a:b:c" becomes "b:c". A name without a colon is left untouched. The same element is
        // returned so the walk can continue from it.
        String elementName = element.getName();
        if (elementName.indexOf(":") >= 0) {
            elementName = elementName.substring(elementName.indexOf(":")+1);
            element.setName(elementName);
        };
        return element;
    }

    public static  String getNodeName()
    {
        // A fixed name returned through the static method the plugin API calls to identify this
        // node class.
        return "ComIsvWSDLSettingsNode";
    }

    public  void onDelete() {}

    /**
     * Each get/set pair stores the raw string with no checks, and the next evaluate call reads it.
     */
    public String getserviceName()
    {
        return _ServiceName;
    }
    public void setserviceName(String ServiceName)
    {
        _ServiceName = ServiceName;
    }
    public String getserviceType()
    {
        return _ServiceType;
    }
    public void setserviceType(String attr)
    {
        _ServiceType = attr;
    }
    public String getoutputNamespace()
    {
        return _OutputNamespace;
    }
    public void setoutputNamespace(String attr)
    {
        _OutputNamespace = attr;
    }
    public String getserviceRole()
    {
        return _ServiceRole;
    }
    public void setserviceRole(String attr)
    {
        _ServiceRole = attr;
    }
    public String getserviceMode()
    {
        return _ServiceMode;
    }
    public void setserviceMode(String attr)
    {
        _ServiceMode = attr;
    }
    public String getoperation()
    {
        return _Operation;
    }
    /**
     * A null list makes evaluate throw at its equals check, because the list is read with no null
     * guard.
     */
    public void setoperation(String attr)
    {
        _Operation = attr;
    }
    public String getunderstood()
    {
        return _Understood;
    }
    public void setunderstood(String attr)
    {
        _Understood = attr;
    }
    public String getserviceActor()
    {
        return _ServiceActor;
    }
    public void setserviceActor(String attr)
    {
        _ServiceActor = attr;
    }
    public String getstripNamespaces()
    {
        return _StripNamespaces;
    }
    /**
     * Any value other than "Yes" disables stripping, but null makes evaluate throw at its equals
     * check.
     */
    public void setstripNamespaces(String attr)
    {
        _StripNamespaces = attr;
    }
    public String getoutputOperation()
    {
        return _OutputOperation;
    }
    public void setoutputOperation(String attr)
    {
        _OutputOperation = attr;
    }
}
