/*
 * Holds MongoDB connection parts as separate strings with fluent setters. Each setter turns null
 * into an empty string and returns this, so calls chain and the getters never return null. The
 * constructor fixes dbType to MONGO.
 */
package com.telsaria.ampjpb.model.dbprop;

import com.google.common.base.Strings;
import com.telsaria.ampjpb.model.dbtype.DbType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Connection settings of a MongoDB database. Host, port, database and parameters are kept apart
 * from the URL, since a Spring configuration may give either a URI or the separate values; the URL
 * is null until a URI is set.
 */
public class MongoDbProperties extends DbProperties {

    /**
     * Only host starts at a default, DEFAULT_HOST; setHost(null) stores an empty string, not that
     * default.
     */
    private String host = DEFAULT_HOST;
    private String port = "";
    private String databaseName = "";
    private String params = "";

    public MongoDbProperties() {
        this.dbType = DbType.MONGO;
    }

    @NotNull
    @Override
    public String getHost() {
        return host;
    }

    @Override
    public MongoDbProperties setHost(@Nullable String host) {
        this.host = Strings.nullToEmpty(host);
        return this;
    }

    @NotNull
    public String getPort() {
        return port;
    }

    /**
     * The port is kept as text, so an empty value means none was given and no number parsing
     * happens here.
     */
    public MongoDbProperties setPort(@Nullable String port) {
        this.port = Strings.nullToEmpty(port);
        return this;
    }

    @NotNull
    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public MongoDbProperties setDatabaseName(@Nullable String databaseName) {
        this.databaseName = Strings.nullToEmpty(databaseName);
        return this;
    }

    /**
     * The connection parameters, written after the database with their leading "?".
     */
    @NotNull
    public String getParams() {
        return params;
    }

    public MongoDbProperties setParams(@Nullable String params) {
        this.params = Strings.nullToEmpty(params);
        return this;
    }
}
