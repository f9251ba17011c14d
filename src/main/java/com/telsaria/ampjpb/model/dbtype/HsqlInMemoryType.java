/*
 * Describes the HSQLDB in-memory type: the "jdbc:hsqldb:mem:" prefix, no version or start
 * separator, ';' between parameters, Liquibase name "hsqldb" and the HSQLDB JDBC driver.
 * createDbProperties returns HsqlInMemDbProperties, and the type reports native time zone support.
 * Instances are made only inside this package.
 */
package com.telsaria.ampjpb.model.dbtype;

import com.telsaria.ampjpb.model.dbprop.DbProperties;
import com.telsaria.ampjpb.model.dbprop.HsqlInMemDbProperties;

import org.jetbrains.annotations.NotNull;

public class HsqlInMemoryType extends AbstractDbType {

    public static final String ID = "hsqlinmem";
    private static final String MASTER_URL = "jdbc:hsqldb:mem:";
    private static final String SCHEMA = "PUBLIC";

    HsqlInMemoryType(){
        super("HSQLDB InMemory", ID, MASTER_URL, null, null, ";");
        liquibaseDbms = "hsqldb";
        driverClass = "org.hsqldb.jdbc.JDBCDriver";
    }

    @NotNull
    @Override
    public DbProperties createDbProperties() {
        return new HsqlInMemDbProperties();
    }

    @Override
    public boolean hasNativeTimeZoneSupport() {
        return true;
    }
}
