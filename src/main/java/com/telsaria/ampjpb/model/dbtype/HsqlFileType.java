/*
 * Describes the HSQLDB file type: the file URL prefix, no version or start separator, ';' between
 * parameters, Liquibase name "hsqldb" and the HSQLDB JDBC driver. createDbProperties returns
 * HsqlFileDbProperties, and the type reports native time zone support. The constructor is
 * package-private, so instances are made only inside this package.
 */
package com.telsaria.ampjpb.model.dbtype;

import com.telsaria.ampjpb.model.dbprop.DbProperties;
import com.telsaria.ampjpb.model.dbprop.HsqlFileDbProperties;

import org.jetbrains.annotations.NotNull;

public class HsqlFileType extends AbstractDbType {

    public static final String ID = "hsqlfile";
    private static final String SCHEMA = "PUBLIC";
    public static final String URL_PREFIX = "jdbc:hsqldb:file:";

    HsqlFileType(){
        super("HSQLDB File", ID, URL_PREFIX, null, null, ";");
        liquibaseDbms = "hsqldb";
        driverClass = "org.hsqldb.jdbc.JDBCDriver";
    }

    @NotNull
    @Override
    public DbProperties createDbProperties() {
        return new HsqlFileDbProperties();
    }

    @Override
    public boolean hasNativeTimeZoneSupport() {
        return true;
    }
}
