package com.bs.xdbms.datamodel;

/**
    An XAttribute is the mapping for a resource file attribute. The XAttribute
    object captures the information present in the attribute instance, following the 
    Attribute Information Item as defined in XML 1.0 and 1.1.<P>
    This class will be used with a DBUpdater which maps XAttribute objects to the database.
    @see DBUpdater
*/
public class XAttribute extends XNode {
    /**
     * Composite name holding the namespace URI and local name given to the constructor.
     */
    private XSQName xsqname;
    
    private XAttribute() {}
    
    public XAttribute(String nsURI, String name, String value) {
        nodeKind = "attribute";
        xsqname = new XSQName(nsURI, name);
        stringValue = value;
    }

    public String getNamespaceURI() {
        return xsqname.getNamespaceURI();
    }

    public String getLocalName() {
        return xsqname.getLocalName();
    }
    
    /**
     * A prefix, when found, is joined with a colon: prefix "x" and local name "id" give "x:id".
     */
    public String getQName() {
        if (getPrefix() != null) {
            return getPrefix() + ":" + getLocalName();
        }
        else {
            return getLocalName();
        }
    }
    
    /**
     * The prefix comes from the parent element's declaration of this attribute's own namespace URI.
     * It is null when there is none, no parent, or the parent is not an element.
     */
    public String getPrefix() {
        XNode parent = getParent();
        if ((parent != null) && (parent.getNodeKind().equals("element"))) {
            return ((XElement)parent).getPrefix(getNamespaceURI());
        }
        return null;
    }
}
