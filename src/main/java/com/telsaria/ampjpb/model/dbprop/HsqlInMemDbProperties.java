/*
 * In-memory HSQL preset whose URL is the prefix followed directly by the database name, with no
 * host or parameters. setUrl and setDatabaseName both rebuild it as prefix + name, and
 * getDatabaseName strips the prefix again, so prefix + "db" gives "db".
 */
package com.telsaria.ampjpb.model.dbprop;

import com.google.common.base.Strings;
import com.telsaria.ampjpb.model.dbtype.DbType;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HsqlInMemDbProperties extends DbProperties {

    public HsqlInMemDbProperties() {
        dbType = DbType.HSQL_INMEMORY;
        user = "sa";
        url = getUrlPrefix() + "db";
    }

    @Override
    public DbProperties setUrl(@NotNull String address, @NotNull String dbName, @NotNull String connectionParams) {
        url = getUrlPrefix() + dbName;
        return this;
    }

    @NotNull
    @Override
    public String getDatabaseName() {
        // Throws when the type has no prefix. replace removes every occurrence of the prefix text.
        return url.replace(Objects.requireNonNull(getUrlPrefix()), "");
    }

    @NotNull
    @Override
    public DbProperties setDatabaseName(@Nullable String dbName) {
        dbName = Strings.nullToEmpty(dbName);
        url = getUrlPrefix() + dbName;
        return this;
    }
}
