/*
 * Describes SQL Server types: ';' before and between parameters, the Microsoft driver, login
 * timeout 5, default schema "dbo" and isMssql true. The protected four-argument constructor lets
 * variants change caption, URL prefix and version while sharing these settings. createDbProperties
 * passes this instance, so MssqlDbProperties reports the exact variant it was made for.
 */
package com.telsaria.ampjpb.model.dbtype;

import com.telsaria.ampjpb.model.dbprop.DbProperties;
import com.telsaria.ampjpb.model.dbprop.MssqlDbProperties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MssqlType extends AbstractDbType {

    public static final String ID = "mssql";
    public static final String URL_PREFIX = "jdbc:sqlserver://";
    public static final String DRIVER_CLASS_NAME = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

    MssqlType() {
        // The default variant uses version "2008" and the Microsoft URL prefix.
        this("Microsoft SQL Server 2008", ID, URL_PREFIX, "2008");
    }

    protected MssqlType(String caption, String id, String urlPrefix, String dbmsVersion) {
        super(caption, id, urlPrefix, dbmsVersion, ";", ";");
        driverClass = DRIVER_CLASS_NAME;
    }

    @NotNull
    @Override
    public DbProperties createDbProperties() {
        return new MssqlDbProperties(this);
    }

    @Override
    public int getLoginTimeout() {
        return 5;
    }

    @Override
    public boolean isMssql() {
        return true;
    }

    @Nullable
    @Override
    public String getDefaultSchema() {
        return "dbo";
    }
}
