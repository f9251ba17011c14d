/*
 * HSQL server preset with user "sa" and a URL for localhost with database "db" and no parameters,
 * built by the base setUrl. It also defines a host:port constant.
 */
package com.telsaria.ampjpb.model.dbprop;

import com.telsaria.ampjpb.model.dbtype.DbType;

public class HsqlDbProperties extends DbProperties {

    public static final String NEW_PROJECT_HOST = "localhost:9010";

    public HsqlDbProperties() {
        dbType = DbType.HSQL;
        user = "sa";
        setUrl(DEFAULT_HOST, "db", "");
    }
}
