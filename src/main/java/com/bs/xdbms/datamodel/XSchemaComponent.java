package com.bs.xdbms.datamodel;

/**
    An XSchemaComponent object can represent an element declaration or a type.
*/
public class XSchemaComponent {
    /**
     * Package-private, so only classes in this package can create instances. The class has no
     * fields.
     */
    XSchemaComponent() {}
}
