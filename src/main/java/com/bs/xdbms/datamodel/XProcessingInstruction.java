package com.bs.xdbms.datamodel;

/**
    An XProcessingInstruction is the mapping for a resource file processing instruction. 
    The XProcessingInstruction object captures the information present in the processing instruction 
    instance, following the Processing Instruction Information Item as defined in XML 1.0 and 1.1.<P>
    This class will be used along with a DBUpdater which maps XProcessingInstruction objects to the 
    database.
    @see DBUpdater
*/
public class XProcessingInstruction extends XNode {
    private XProcessingInstruction() {}
    
    /**
     * The name holds the target. DBUpdater stores it in the LOCAL_NAME column.
     */
    public XProcessingInstruction(String qname, String value) {
        nodeKind = "processing-instruction";
        name = qname;
        stringValue = value;
    }
}
