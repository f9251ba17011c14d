/*
 * Default settings for the Jtds SQL Server type: user "sa", a fixed password and a localhost URL
 * for database "db". All URL parsing is inherited.
 */
package com.telsaria.ampjpb.model.dbprop;

import com.telsaria.ampjpb.model.dbtype.DbType;

public class MssqlJtdsDbProperties extends DbProperties {

    public MssqlJtdsDbProperties(DbType dbType){
        this.dbType = dbType;
        user = "sa";
        password = "saPass1";
        setUrl("localhost", "db", "");
    }

    @Override
    public DbType getType() {
        return dbType;
    }
}
