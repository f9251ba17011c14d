/*
 * MariaDB preset with root credentials and a URL for localhost with database "db", plus query
 * parameters that turn SSL off, allow multiple queries and set the server time zone to UTC.
 */
package com.telsaria.ampjpb.model.dbprop;

import com.telsaria.ampjpb.model.dbtype.DbType;

public class MariaDbProperties extends DbProperties {

    public MariaDbProperties() {
        dbType = DbType.MARIA;
        user = "root";
        password = "root";
        setUrl(DEFAULT_HOST, "db", "?useSSL=false&allowMultiQueries=true&serverTimezone=UTC");
    }
}
