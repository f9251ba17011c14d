package com.telsaria.ampjpb.model.dbtype;

import com.telsaria.ampjpb.model.dbprop.DbProperties;
import com.telsaria.ampjpb.model.dbprop.PostgresDbProperties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PostgreSQL types default to the "public" schema and a 5-second login timeout; Liquibase calls it
 * "postgresql".
 */
public class PostgresType extends AbstractDbType {

    public static final String ID = "postgres";
    public static final String DRIVER = "org.postgresql.Driver";


    PostgresType() {
        super("PostgreSQL", ID, "jdbc:postgresql://", null, "?", "&");
        liquibaseDbms = "postgresql";
        driverClass = DRIVER;
    }

    @NotNull
    @Override
    public DbProperties createDbProperties() {
        return new PostgresDbProperties();
    }

    @Override
    public int getLoginTimeout() {
        return 5;
    }

    @Nullable
    @Override
    public String getDefaultSchema() {
        return "public";
    }

    @Override
    public boolean hasNativeTimeZoneSupport() {
        return true;
    }
}
