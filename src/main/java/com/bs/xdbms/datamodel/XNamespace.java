package com.bs.xdbms.datamodel;

/**
    <P>An XNamespace is the mapping for a resource file namespace. 
    The XNamespace object captures 
    the information present in the Namespace Information Item as defined in XML 1.0 and 1.1.
    The namespace is treated as a special kind of attribute, in that it has a name and a value, 
    but it is not subject to namespace processing.<P>
    This class is used along with the DBUpdater class which maps XNamespace objects to the database.
    @see DBUpdater
    @see XNode
*/
public class XNamespace extends XNode {
    private XNamespace() {}
    
    /**
     * The name is the prefix and the string value is the URI.
     */
    public XNamespace(String qname, String uri) {
        nodeKind = "namespace";
        name = qname;
        stringValue = uri;
    }
    
    public String getPrefix() {
        return getName();
    }
    
    /**
     * A namespace with a null prefix reports an empty URI whatever value was stored.
     */
    public String getURI() {
        if (getPrefix() == null) return "";
        else return getStringValue();
    }
}
