/*
 * Base for database type descriptors: it stores caption, id, URL prefix, version, separators,
 * Liquibase name and driver class, and returns them through the DbType getters. Most values come
 * in through the constructor. Subclass constructors then overwrite liquibaseDbms or driverClass
 * after super() returns. Each subclass adds createDbProperties to produce its matching properties
 * object. toString returns the caption, so string conversion shows the display name.
 */
package com.telsaria.ampjpb.model.dbtype;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDbType implements DbType {

    protected String caption;
    protected String id;
    protected String urlPrefix;
    protected String dbmsVersion;
    /**
     * Subclasses pass "?" for query-style URLs, ";" for the HSQL server and SQL Server types, or
     * null.
     */
    protected String startSeparator;
    /**
     * Subclasses pass "&" for query-style URLs, ";" for semicolon-style ones, or null.
     */
    protected String paramSeparator;
    protected String liquibaseDbms;
    /**
     * Left null here and assigned only by subclass constructors.
     */
    protected String driverClass;

    public AbstractDbType(@NotNull String caption,
                          @NotNull String id,
                          @Nullable String urlPrefix,
                          @Nullable String dbmsVersion,
                          @Nullable String startSeparator,
                          @Nullable String paramSeparator) {
        this.caption = caption;
        this.id = id;
        this.urlPrefix = urlPrefix;
        this.dbmsVersion = dbmsVersion;
        this.startSeparator = startSeparator;
        this.paramSeparator = paramSeparator;
        // Defaults to the id; subclasses whose Liquibase name differs overwrite it, as HsqlType
        // turns "hsql" into "hsqldb".
        this.liquibaseDbms = id;
    }

    @NotNull
    @Override
    public String getCaption() {
        return caption;
    }

    @NotNull
    @Override
    public String getId() {
        return id;
    }

    @Override
    public @Nullable String getDriverClass() {
        return driverClass;
    }

    @Override
    public @Nullable String getUrlPrefix() {
        return urlPrefix;
    }

    @Nullable
    @Override
    public String getDbmsVersion() {
        return dbmsVersion;
    }

    @Nullable
    @Override
    public String getStartSeparator() {
        return startSeparator;
    }

    @NotNull
    @Override
    public String getParamSeparator() {
        return paramSeparator;
    }

    @NotNull
    @Override
    public String getLiquibaseDbms() {
        return liquibaseDbms;
    }

    @Override
    public String toString() {
        return caption;
    }
}
