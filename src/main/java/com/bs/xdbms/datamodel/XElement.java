package com.bs.xdbms.datamodel;

import java.util.Vector;

/**
    An XElement is the mapping for a resource file element. The XElement object
    captures the information present in the element instances, following the Element Information Item
    as defined in XML 1.0 and 1.1.<P>
    This class is used along with the DBUpdater class which maps XElement objects to the database.
    @see DBUpdater
*/
public class XElement extends XNode {
    private XSQName xsqname;
    
    private XElement() {}
    
    /**
     * All three Vectors are created here so that DBUpdater can iterate them without null checks.
     */
    public XElement(String nsURI, String name) {
        nodeKind = "element";
        xsqname = new XSQName(nsURI, name);
        children = new Vector();
        attributes = new Vector();
        namespaces = new Vector();
    }

    public String getNamespaceURI() {
        return xsqname.getNamespaceURI();
    }

    public String getLocalName() {
        return xsqname.getLocalName();
    }
    
    public String getQName() {
        if (getPrefix() != null) {
            return getPrefix() + ":" + getLocalName();
        }
        else {
            return getLocalName();
        }
    }
    
    /**
     * The first declaration whose URI equals this element's namespace URI wins, so declaration
     * order matters. A null namespace URI never matches and yields null.
     */
    public String getPrefix() {
        return getPrefix(getNamespaceURI());
    }
    
    /**
     * The prefix that this element declares for the given namespace URI, as used by getPrefix and
     * by XAttribute.getPrefix.
     */
    public String getPrefix(String nsURI) {
        for (int i=0; i<namespaces.size(); i++) {
            XNamespace ns = (XNamespace)namespaces.elementAt(i);
            if (ns.getURI().equals(nsURI)) {
                return ns.getPrefix();
            }
        }
        return null;
    }
    
    public void setBaseURI(String anyURI) {
        baseURI = anyURI;
    }
    
    public void setUniqueID(String xsID) {
        uniqueID = xsID;
    }
    
    /**
     * Unlike a document, an element also accepts text children.
     */
    public void appendChild(XNode node) throws XModelException {
        String nk = node.getNodeKind();
        
        if (nk.equals("element") || nk.equals("processing-instruction") || nk.equals("text") || nk.equals("comment")) {
            children.addElement(node);
            node.setParent(this);
        }
        else {
            throw new XModelException("Node kind: " + nk + " cannot be added to the Element node.");
        }
    }
    
    /**
     * Parent is set so that XAttribute.getPrefix can reach this element. No duplicate check is
     * made.
     */
    public void addAttribute(XAttribute attr) {
        attributes.addElement(attr);
        attr.setParent(this);
    }
    
    /**
     * The parent of the namespace is not set, and one XNamespace object may be shared by several
     * elements.
     */
    public void addNamespace(XNamespace ns) {
        namespaces.addElement(ns);
    }
}
