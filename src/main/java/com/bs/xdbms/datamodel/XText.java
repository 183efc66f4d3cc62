package com.bs.xdbms.datamodel;

/**
    An XText is the mapping for a resource file text. 
    The XText object captures the information present in the 
    text instance, following the Text or  Character Data Information Item as defined in 
    XML 1.0 and 1.1.<P>
    This class is used along with the DBUpdater class which maps XText objects 
    to the database.
    @see DBUpdater
*/
public class XText extends XNode {
    private XText() {}
    
    /**
     * Text is accepted only as a child of an element, never of a document.
     */
    public XText(String value) {
        nodeKind = "text";
        stringValue = value;
    }
}
