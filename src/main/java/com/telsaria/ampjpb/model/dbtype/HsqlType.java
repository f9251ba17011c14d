package com.telsaria.ampjpb.model.dbtype;

import com.telsaria.ampjpb.model.dbprop.DbProperties;
import com.telsaria.ampjpb.model.dbprop.HsqlDbProperties;

import org.jetbrains.annotations.NotNull;

/**
 * HSQLDB server mode; both the first and the following URL parameters are separated by ";".
 */
public class HsqlType extends AbstractDbType {

    public static final String ID = "hsql";
    public static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";

    HsqlType(){
        super("HSQLDB", ID, "jdbc:hsqldb:hsql://", null, ";", ";");
        // Liquibase knows all HSQLDB variants under the name "hsqldb".
        liquibaseDbms = "hsqldb";
        driverClass = "org.hsqldb.jdbc.JDBCDriver";
    }

    @NotNull
    @Override
    public DbProperties createDbProperties() {
        return new HsqlDbProperties();
    }

    @Override
    public boolean hasNativeTimeZoneSupport() {
        return true;
    }
}
