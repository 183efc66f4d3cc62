package com.bs.xdbms.persistence;

import java.io.Serializable;

/**
 * Persistence objects that can be interpreted by the methods of the
 * {@link com.bs.xdbms.persistence.DBUpdater} in general. Each object to be
 * stored have to extend this class.
 *
 * @todo improve OID management (enable datatype "long" and keep it unique)
 * @todo change the schema of the base tables such that it corresponds to the
 *       model package (ISO, client-server architecture, GUI, ...)
 * @todo update all classes
 */
public class PersistenceObject implements Serializable {

    /**
     * The oid of the persistent object.
     */
    private long oid;

    /**
     * Sets the objects's OID to the given value.
     * @param value the OID value for the object
     */
    public void setOID(long value) {
        // No range check is made; an object whose OID was never set reports 0, the long default,
        // and the OID is serialized with the object.
        this.oid = value;
    }

    /**
     * Returns the objects's OID.
     * @return the OID value of the object
     */
    public long getOID() {
        return this.oid;
    }

}
