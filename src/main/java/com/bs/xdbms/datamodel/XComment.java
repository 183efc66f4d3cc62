package com.bs.xdbms.datamodel;

/**
    An XComment is the mapping for a resource file comment. The XComment 
    object captures the information present in the comment instance, following the 
    Comment Information Item as defined in XML 1.0 and 1.1.<P>
    This class will be used with a DBUpdater which maps XComment objects to the database.
    @see DBUpdater
*/
public class XComment extends XNode {
    private XComment() {}
    
    /**
     * Comments hold only a string value. XDocument and XElement both accept them as children.
     */
    public XComment(String comment) {
        nodeKind = "comment";
        stringValue = comment;
    }
}
