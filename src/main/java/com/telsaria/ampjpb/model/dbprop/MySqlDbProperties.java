/*
 * Supplies MySQL defaults: root/root credentials and a localhost URL for database "db" that turns
 * SSL off, allows multiple statements per query and sets the server time zone to UTC.
 */
package com.telsaria.ampjpb.model.dbprop;

import com.telsaria.ampjpb.model.dbtype.DbType;

public class MySqlDbProperties extends DbProperties {

    private static final String NEW_DRIVER_VERSION = "mysql:mysql-connector-java";

    public MySqlDbProperties() {
        // The no-argument form always binds to DbType.MYSQL.
        this(DbType.MYSQL);
    }

    public MySqlDbProperties(DbType dbType) {
        this.dbType = dbType;
        user = "root";
        password = "root";
        setUrl("localhost", "db", "?useSSL=false&allowMultiQueries=true&serverTimezone=UTC");
    }
}
