/*
 * DB2 preset with default credentials and a URL for localhost with database "testdb" and no
 * parameters, built by the base three-part setUrl.
 */
package com.telsaria.ampjpb.model.dbprop;

import com.telsaria.ampjpb.model.dbtype.DbType;

public class Db2DbProperties extends DbProperties {

    public Db2DbProperties() {
        dbType = DbType.DB2;
        user = "dbadm";
        password = "dbadm";
        setUrl("localhost", "testdb", "");
    }
}
