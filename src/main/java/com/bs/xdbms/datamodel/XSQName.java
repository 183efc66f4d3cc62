package com.bs.xdbms.datamodel;

/**
    An XSQName represents the name of an XML document structure with its 
    namespace URI and local name value.
*/
public class XSQName {
    private String namespaceURI;
    private String localName;
    
    private XSQName() {}
    
    /**
     * Either part may be null. A null URI is returned unchanged.
     */
    public XSQName(String nsURI, String name) {
        namespaceURI = nsURI;
        localName = name;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public String getLocalName() {
        return localName;
    }
}
