package com.bs.xdbms.datamodel;

import java.util.Vector;

/**
    An XDocument is the mapping for a resource file document. 
    The XDocument object captures the information present in the document instance,
    following the Document Information Item as defined in  XML 1.0 and 1.1 or the model
    from the Data Model of the XPath/Xquery/Xpointer family of specifications.
    This class is used along with the DBUpdater class which maps XDocument object to 
    the database.
    @see DBUpdater
*/
public class XDocument extends XNode {
    /**
     * Only the children Vector is created. Attributes and namespaces stay null, so a document
     * never holds them.
     */
    public XDocument() {
        nodeKind = "document";
        children = new Vector();
    }
    
    public void setBaseURI(String anyURI) {
        baseURI = anyURI;
    }
    
    /**
     * Only element, processing-instruction and comment kinds are accepted; anything else throws.
     * Nothing checks for duplicates, so appending the same node twice stores it twice and keeps
     * the last parent.
     */
    public void appendChild(XNode node) throws XModelException {
        String nk = node.getNodeKind();
        
        if (nk.equals("element") || nk.equals("processing-instruction") || nk.equals("comment")) {
            children.addElement(node);
            node.setParent(this);
        }
        else {
            throw new XModelException("Node kind: " + nk + " cannot be added to the Document node.");
        }
    }
    
    /**
     * The create methods only build nodes. The caller must still attach each one with appendChild
     * or addAttribute.
     */
    public XElement createElement(String localName) {
        return createElement(null, localName);
    }
    
    public XElement createElement(String nsURI, String localName) {
        return new XElement(nsURI, localName);
    }
    
    public XText createText(String value) {
        return new XText(value);
    }
    
    public XAttribute createAttribute(String localName, String value) {
        return createAttribute(null, localName, value);
    }
    
    public XAttribute createAttribute(String nsURI, String localName, String value) {
        return new XAttribute(nsURI, localName, value);
    }
    
    public XComment createComment(String value) {
        return new XComment(value);
    }
    
    public XProcessingInstruction createProcessingInstruction(String qname, String value) {
        return new XProcessingInstruction(qname, value);
    }
}
