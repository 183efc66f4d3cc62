package com.bs.xdbms.datamodel;

import com.bs.xdbms.persistence.PersistenceObject;

import java.util.Vector;

/**
    An XNode is the root of the mapping for the various resource file structures (document,
    element, attribute etc.).<P>
    The XNode object captures almost all the properties of the node instances that are required
    according to the XPath/Xquery/XPointer/XSLT/Schema Data Model, and the XML Infoset 
    specifications. The only instances where this was not feasible are the properties which 
    relate to Schemas and Typed values.
*/
public abstract class XNode extends PersistenceObject {
    /**
     * One of the kind strings set by the subclasses. DBUpdater dispatches on it and also stores it
     * in PC_SEQUENCE.
     */
    protected String nodeKind;
    protected String name;
    protected String baseURI;
    protected String stringValue;
    protected Vector typedValue;
    protected XNode parent;
    /**
     * Only documents and elements create children. Only elements create attributes and namespaces.
     * The other kinds leave these null.
     */
    protected Vector children;
    protected Vector attributes;
    protected Vector namespaces;
    protected XSchemaComponent declaration;
    protected XSchemaComponent type;
    protected String uniqueID;
    
    public String getNodeKind() {
        return nodeKind;
    }
    
    public String getName() {
        return name;
    }
    
    public String getBaseURI() {
        return baseURI;
    }
    
    public String getStringValue() {
        return stringValue;
    }
    
    public void setStringValue(String value) {
        stringValue = value;
    }
    
    public Vector getTypedValue() {
        return typedValue;
    }
    
    public XNode getParent() {
        return parent;
    }
    
    /**
     * Called by appendChild and addAttribute. The link is not maintained on the old parent.
     */
    public void setParent(XNode node) {
        parent = node;
    }
    
    /**
     * The live Vector is returned, so changes made through it alter the node.
     */
    public Vector getChildren() {
        return children;
    }
    
    public Vector getAttributes() {
        return attributes;
    }
    
    public Vector getNamespaces() {
        return namespaces;
    }
    
    public XSchemaComponent getDeclaration() {
        return declaration;
    }
    
    public XSchemaComponent getType() {
        return type;
    }
    
    public String getUniqueID() {
        return uniqueID;
    }
}
