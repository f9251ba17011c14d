/*
 * File-based HSQL preset whose URL is prefix + fixed relative directory + name. Because that path
 * holds several slashes, the base name and host parsing does not fit. These overrides strip the
 * parameter text (and the prefix for the host), then split at the last slash: the name is after it
 * and the host is the directory before it.
 */
package com.telsaria.ampjpb.model.dbprop;

import com.google.common.base.Strings;
import com.telsaria.ampjpb.model.dbtype.DbType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HsqlFileDbProperties extends DbProperties {

    private final String defaultPath = ".jmix/hsqldb/";

    public HsqlFileDbProperties() {
        dbType = DbType.HSQL_FILE;
        user = "sa";
        // The default name is "test" under the fixed directory.
        url = getUrlPrefix() + defaultPath + "test";
    }

    @Override
    public DbProperties setUrl(@NotNull String address, @NotNull String dbName, @NotNull String connectionParams) {
        // Address and parameters are dropped. Every name is placed under the fixed directory.
        url = getUrlPrefix() + defaultPath + dbName;
        return this;
    }

    @NotNull
    @Override
    public String getDatabaseName() {
        String params = Strings.nullToEmpty(getConnectionParams());
        // For example, prefix + dir + "test;x=1" has params ";x=1". Removing them leaves the name
        // "test" after the last slash. replace removes every occurrence of the parameter text, not
        // only the trailing one.
        String result = url.replace(params, "");
        int lastSlash = result.lastIndexOf("/");
        if (lastSlash < 0) {
            return "";
        } else {
            return result.substring(lastSlash + 1);
        }
    }

    @NotNull
    @Override
    public DbProperties setDatabaseName(@Nullable String dbName) {
        dbName = Strings.nullToEmpty(dbName);
        String params = Strings.nullToEmpty(getConnectionParams());
        String oldDatabaseName = url.replace(params, "");
        // Splitting after the last slash of the parameter-free text keeps the prefix and directory
        // before the new name and the parameters after it.
        int lastSlash = oldDatabaseName.lastIndexOf("/");
        if (lastSlash < 0) {
            return this;
        } else {
            // Only the name after the last slash changes; the prefix, path and parameter text stay.
            url = oldDatabaseName.substring(0, lastSlash + 1) + dbName + url.substring(oldDatabaseName.length());
        }
        return this;
    }

    @Nullable
    @Override
    public String getHost() {
        String params = Strings.nullToEmpty(getConnectionParams());
        String result = url.replace(params, "");
        // Removing the prefix makes the directory path, such as the default directory without its
        // final slash, count as the host.
        result = result.replace(getUrlPrefix(), "");
        int lastSlash = result.lastIndexOf("/");
        if (lastSlash < 0) {
            return "";
        } else {
            return result.substring(0, lastSlash);
        }
    }

    @NotNull
    @Override
    public DbProperties setHost(@Nullable String host) {
        host = Strings.nullToEmpty(host);
        String params = Strings.nullToEmpty(getConnectionParams());

        String oldHost = url.replace(params, "");
        oldHost = oldHost.replace(getUrlPrefix(), "");
        int lastSlash = oldHost.lastIndexOf("/");
        if (lastSlash < 0) {
            return this;
        } else {
            oldHost = oldHost.substring(0, lastSlash);
            // Every occurrence of the old directory text in the full URL is replaced. For example,
            // the default directory replaced by "data" gives prefix + "data/test".
            url = url.replace(oldHost, host);
        }
        return this;
    }
}
