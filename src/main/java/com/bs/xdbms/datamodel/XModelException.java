package com.bs.xdbms.datamodel;

/**
    An exception which is thrown when the data model is not consistent.
*/
public class XModelException extends Exception {
    /**
     * Thrown by appendChild when a node kind is not allowed under the target.
     */
    public XModelException(String msg) {
        super(msg);
    }
}
