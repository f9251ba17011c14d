/*
 * Keeps SQL Server connection settings in a single semicolon-delimited URL string and reads or
 * rewrites its parts with regular expressions instead of separate fields. The constructor fills
 * default credentials and builds the URL through setUrl. Every getter re-parses url, and every
 * setter edits it in place. Integrated security lives in the URL as an integratedSecurity
 * parameter. getConnectionParams strips that parameter and the database name, so both are reached
 * only through their own accessors.
 */
package com.telsaria.ampjpb.model.dbprop;

import com.google.common.base.Strings;
import com.telsaria.ampjpb.model.dbtype.DbType;
import com.intellij.openapi.util.text.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MssqlDbProperties extends DbProperties {

    /**
     * Matches ";databaseName=" or ";database=" followed by the name. Group 1 takes only word
     * characters and may be empty, so ";databaseName=db;encrypt=true" yields "db".
     */
    public static final Pattern MSSQL_DB_PATTERN =
            Pattern.compile(";(?:databaseName|database)=(\\w*)");

    /**
     * Skips everything before the first semicolon, then group 1 gathers the following ";key=value"
     * pairs. For "localhost;databaseName=db;encrypt=true" group 1 is
     * ";databaseName=db;encrypt=true".
     */
    public static final Pattern MSSQL_CONN_PARAMS_PATTERN =
            Pattern.compile("[^;]*((?:;[^;=]*=[^;=]*)*)");

    /**
     * Case-insensitive and accepts any word value, so it finds the parameter for removal whether
     * it is true or false.
     */
    private static final Pattern INTEGRATED_SECURITY_PATTERN = Pattern.compile("(?i);integratedSecurity=(\\w+)");
    /**
     * Counts only the value true when it ends at a semicolon or at the end of the URL, so
     * ";integratedSecurity=trueX" does not enable it.
     */
    private static final Pattern INTEGRATED_SECURITY_ENABLED_PATTERN = Pattern.compile("(?i);integratedSecurity=true(;|$)");

    public MssqlDbProperties(DbType dbType) {
        this.dbType = dbType;
        user = "sa";
        password = "saPass1";
        setUrl("localhost", "db", "");
    }

    @Override
    public DbType getType() {
        return dbType;
    }

    public boolean isIntegratedSecurity() {
        return INTEGRATED_SECURITY_ENABLED_PATTERN.matcher(url).find();
    }

    public void setIntegratedSecurity(boolean integratedSecurity) {
        // Returning early keeps a repeated enable from appending a second integratedSecurity
        // parameter.
        if (isIntegratedSecurity() == integratedSecurity) {
            return;
        }
        if (integratedSecurity) {
            addConnectionParam("integratedSecurity", Boolean.TRUE.toString());
        } else {
            // replaceFirst drops the whole match including its leading semicolon, so
            // "h;databaseName=db;integratedSecurity=true;a=b" becomes "h;databaseName=db;a=b".
            Matcher matcher = INTEGRATED_SECURITY_PATTERN.matcher(url);
            if (matcher.find()) {
                url = matcher.replaceFirst("");
            }
        }
    }

    @Override
    public DbProperties setUrl(@NotNull String address, @NotNull String dbName, @NotNull String connectionParams) {
        // connectionParams is appended verbatim, so it needs its own leading ";". ("localhost",
        // "db", ";encrypt=true") gives prefix + "localhost;databaseName=db;encrypt=true".
        url = getUrlPrefix() + address + ";databaseName=" + dbName + connectionParams;
        return this;
    }

    @Nullable
    @Override
    public String getHost() {
        if (url == null)
            return null;

        int lastSlash = url.lastIndexOf('/');
        if (lastSlash <= 0)
            return "";

        String afterLastSlash = url.substring(lastSlash + 1);
        int firstSemicolon = afterLastSlash.indexOf(';');
        if (firstSemicolon < 0) {
            return afterLastSlash;
        } else {
            return afterLastSlash.substring(0, firstSemicolon);
        }
    }

    @Nullable
    @Override
    public String getConnectionParams() {
        if (url == null)
            return null;

        String subsLastSlash = substringWithLastSlash();
        if (StringUtils.isBlank(subsLastSlash))
            return "";

        Matcher m = MSSQL_CONN_PARAMS_PATTERN.matcher(subsLastSlash);
        if (m.find()) {
            // Removes the first database-name and the first integratedSecurity parameter.
            // "localhost;databaseName=db;integratedSecurity=true;encrypt=true" yields
            // ";encrypt=true", which setUrl can take back without doubling the database name.
            String params = m.group(1);
            Matcher dbNameMatcher = MSSQL_DB_PATTERN.matcher(params);
            if (dbNameMatcher.find()) {
                params = dbNameMatcher.replaceFirst("");
            }
            Matcher integratedSecurityMatcher = INTEGRATED_SECURITY_PATTERN.matcher(params);
            if (integratedSecurityMatcher.find()) {
                params = integratedSecurityMatcher.replaceFirst("");
            }
            return params;
        } else {
            return "";
        }
    }

    @NotNull
    @Override
    public String getDatabaseName() {
        // Unlike getHost there is no null check here, so url must already be set, as the
        // constructor's setUrl call ensures. Returns "" when neither parameter name is present.
        Matcher matcher = MSSQL_DB_PATTERN.matcher(url);
        return matcher.find() ? matcher.group(1) : "";
    }

    @Override
    public DbProperties setDatabaseName(@Nullable String databaseName) {
        // nullize with true turns blank text into null and nullToEmpty turns that into "", so null
        // or whitespace clears the name.
        databaseName = Strings.nullToEmpty(StringUtil.nullize(databaseName, true));
        Matcher matcher = MSSQL_DB_PATTERN.matcher(url);
        // Splices the new value between group 1's bounds: ";databaseName=db;x=y" with "sales"
        // becomes ";databaseName=sales;x=y". A URL without the parameter is left unchanged.
        if (matcher.find()) {
            // replace only the database name value, not other occurrences in the URL
            url = url.substring(0, matcher.start(1)) + databaseName + url.substring(matcher.end(1));
        }
        return this;
    }
}
