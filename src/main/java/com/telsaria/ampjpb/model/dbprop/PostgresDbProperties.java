/*
 * Fixes the type to DbType.POSTGRES and sets root/root credentials with a localhost URL for
 * database "db" and no extra parameters.
 */
package com.telsaria.ampjpb.model.dbprop;

import com.telsaria.ampjpb.model.dbtype.DbType;

public class PostgresDbProperties extends DbProperties {

    public PostgresDbProperties() {
        this.dbType = DbType.POSTGRES;
        user = "root";
        password = "root";
        setUrl("localhost", "db", "");
    }
}
