package com.telsaria.ampjpb.model.dbtype;

import com.telsaria.ampjpb.model.dbprop.DbProperties;
import com.telsaria.ampjpb.model.dbprop.MariaDbProperties;

import org.jetbrains.annotations.NotNull;

/**
 * MariaDB URLs start their parameters with "?" and join them with "&"; Liquibase calls it
 * "mariadb".
 */
public class MariaType extends AbstractDbType {

    public static final String ID = "maria";
    public static final String DRIVER_CLASS = "org.mariadb.jdbc.Driver";

    public MariaType() {
        super("MariaDB", ID, "jdbc:mariadb://", null, "?", "&");
        liquibaseDbms = "mariadb";
        driverClass = DRIVER_CLASS;
    }

    @NotNull
    @Override
    public DbProperties createDbProperties() {
        return new MariaDbProperties();
    }
}
