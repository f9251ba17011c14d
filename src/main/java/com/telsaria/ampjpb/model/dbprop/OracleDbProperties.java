/*
 * Supplies Oracle defaults and overrides host and path parsing so the database part may follow
 * either the last '/' or the last ':'. DbType.ORACLE keeps the inherited parsing. Other Oracle
 * types strip the "jdbc:oracle:thin:@" prefix and split at the last '/' or, failing that, the last
 * ':'. getHostSeparator chooses ':' only for ORACLE_SID.
 */
package com.telsaria.ampjpb.model.dbprop;

import com.telsaria.ampjpb.model.dbtype.DbType;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OracleDbProperties extends DbProperties {

    public static final String ORACLE_DB_NAME = "orcl";
    public static final String ORACLE_SYSTEM_USER = "system";
    public static final String ORACLE_SYSTEM_PASSW = "oracle";

    public OracleDbProperties(DbType dbType) {
        this.dbType = dbType;
        user = "root";
        password = "root";
        setUrl("localhost", ORACLE_DB_NAME, "");
    }

    @Nullable
    @Override
    public String getHost() {
        // Forcing null for DbType.ORACLE sends it to the inherited getHost. A URL without the thin
        // prefix also ends up there.
        String urlWithoutPrefix = dbType == DbType.ORACLE ? null :
                StringUtil.substringAfter(url, "jdbc:oracle:thin:@");
        if (StringUtil.isEmpty(urlWithoutPrefix)) {
            return super.getHost();
        }
        // "dbhost:1521:orcl" has no '/', so the last ':' at index 11 is used and the host is
        // "dbhost:1521".
        int slash = urlWithoutPrefix.lastIndexOf('/');
        if (slash < 0) {
            slash = urlWithoutPrefix.lastIndexOf(":");
        }
        if (slash <= 0)
            return "";
        return urlWithoutPrefix.substring(0, slash);
    }

    @Nullable
    @Override
    public String substringWithLastSlash() {
        if (dbType == DbType.ORACLE) {
            return super.substringWithLastSlash();
        }
        if (url == null)
            return null;
        // Mirrors getHost's split: "jdbc:oracle:thin:@dbhost:1521:orcl" yields "orcl". A null URL
        // or a separator at index 0 or none yields null.
        int slash = url.lastIndexOf('/');
        if (slash < 0) {
            slash = url.lastIndexOf(":");
        }
        if (slash <= 0)
            return null;

        return url.substring(slash + 1);
    }

    @NotNull
    @Override
    public String getHostSeparator() {
        // ORACLE_SID puts ':' between host and database name; every other type inherits the
        // separator.
        return dbType == DbType.ORACLE_SID ? ":" : super.getHostSeparator();
    }
}
