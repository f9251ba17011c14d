/*
 * Abstract JDBC connection settings: type, URL, user and password. The static factories choose a
 * subclass through DbType.createDbProperties, matching a DbType, a driver class or a URL prefix,
 * and fall back to UnknownDbProperties. Instance methods read and rewrite the URL as plain text.
 * The host is the text between the last two slashes, and the database name and parameters are the
 * text after the last slash. Subclass constructors must set dbType, because the prefix, driver and
 * separator lookups dereference it. Most URL setters also need url to be non-null.
 */
package com.telsaria.ampjpb.model.dbprop;

import com.google.common.base.Strings;
import com.telsaria.ampjpb.model.dbtype.Db2Type;
import com.telsaria.ampjpb.model.dbtype.DbType;
import com.telsaria.ampjpb.model.dbtype.OracleType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbProperties {

    public static final String DEFAULT_HOST = "localhost";

    /**
     * Skips leading characters other than ? ; , or backslash, then captures from the first such
     * character to the end. For example, "db?ssl=true" captures "?ssl=true".
     */
    private static final Pattern CONN_PARAMS_PATTERN = Pattern.compile("[^?;,\\\\]*([?;,\\\\].*)");
    private static final Pattern CONN_PARAMS_DELIMITER = Pattern.compile("[&,;]");
    private static final Pattern QUOTE_PATTERN = Pattern.compile("\"");
    /**
     * Any of these characters ends the database name in the text after the last slash.
     */
    public static final Pattern DB_NAMES_DELIMITER = Pattern.compile("[?;,\\\\]");

    public static final String CURRENT_SCHEMA_PARAM_NAME = "currentSchema";

    protected DbType dbType;

    protected String url;

    @NotNull
    @Contract("_, _ -> new")
    public static DbProperties create(@NotNull DbType dbType, @NotNull String projectName) {
        // A DB2 type whose project name starts with "localhost" gets prefix + projectName as its
        // URL. Oracle keeps the default URL from createDbProperties. Every other type is rebuilt
        // as localhost + separator + projectName plus the default's parameters. For example, the
        // Maria default URL with project "shop" becomes prefix +
        // "localhost/shop?useSSL=false&allowMultiQueries=true&serverTimezone=UTC".
        DbProperties dbProperties = dbType.createDbProperties();

        boolean db2WithName = dbType instanceof Db2Type && projectName.startsWith(DEFAULT_HOST);
        if (db2WithName) {
            dbProperties.setUrl(dbProperties.getUrlPrefix() + projectName);
        } else if (!(dbType instanceof OracleType)) {
            dbProperties.setUrl(DEFAULT_HOST, projectName);
        }
        return dbProperties;
    }

    @NotNull
    @Contract("_ -> new")
    public static DbProperties createFromDriverClass(@Nullable String drivClass) {
        // Takes the first type, in allTypes order, whose driver class equals the argument. The URL
        // stays at that type's default, and UnknownDbProperties is used when no type matches.
        return StreamEx.of(DbType.allTypes(true))
                .findFirst(it -> it.getDriverClass().equals(drivClass))
                .map(DbType::createDbProperties)
                .orElse(new UnknownDbProperties());
    }

    @NotNull
    @Contract("_ -> new")
    public static DbProperties create(@NotNull String url) {
        // The first type in list order whose prefix begins the URL wins, so the list order decides
        // between overlapping prefixes. requireNonNull throws if a type has no prefix.
        return StreamEx.of(DbType.allTypes(true))
                .findFirst(it -> {
                    String urlPrefix = Objects.requireNonNull(it.getUrlPrefix());
                    return url.startsWith(urlPrefix);
                })
                .map(DbType::createDbProperties)
                .orElse(new UnknownDbProperties()).setUrl(url);
    }

    @NotNull
    public static DbProperties create(@NotNull String url, @Nullable String driver) {
        // Matching types are sorted by descending prefix length, so the most specific prefix comes
        // first. For example, prefixes of length 16 and 11 that both match are ordered 16, then
        // 11.
        List<DbType> suitableTypes = StreamEx.of(DbType.allTypes(true))
                .filter(it -> {
                    String urlPrefix = Objects.requireNonNull(it.getUrlPrefix());
                    return url.startsWith(urlPrefix);
                })
                .sortedBy(dbType -> {
                    final String urlPrefix = dbType.getUrlPrefix();
                    return urlPrefix == null ? 0 : -1 * urlPrefix.length();
                })
                .toList();

        DbType dbType;
        // No match gives a null type and so UnknownDbProperties. An empty driver takes the longest
        // matching prefix. Otherwise the first match with an equal driver class is used, falling
        // back to the longest prefix.
        if (suitableTypes.isEmpty()) {
            dbType = null;
        } else if (StringUtil.isEmpty(driver)) {
            dbType = suitableTypes.get(0);
        } else {
            dbType = StreamEx.of(suitableTypes)
                    .findFirst(d -> driver.equals(d.getDriverClass()))
                    .orElse(suitableTypes.get(0));
        }
        return create(url, dbType);
    }

    @NotNull
    @Contract("_, _ -> new")
    public static DbProperties create(@NotNull String url, @Nullable DbType dbType) {
        // Whichever subclass is chosen, the given URL replaces its default URL.
        return Optional.ofNullable(dbType)
                .map(DbType::createDbProperties)
                .orElse(new UnknownDbProperties())
                .setUrl(url);
    }

    protected String user = "";

    protected String password = "";

    public final String getDriver() {
        return dbType.getDriverClass();
    }

    @Nullable
    public String getUrlPrefix() {
        return dbType.getUrlPrefix();
    }

    public DbType getType() {
        return dbType;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Contract("_, _ -> this")
    private DbProperties setUrl(@NotNull String address, @NotNull String dbName) {
        // Reads the current URL's parameters before rebuilding, so defaults such as Maria's query
        // string survive. requireNonNull throws when url is null, because getConnectionParams
        // returns null only in that case.
        setUrl(address, dbName, Objects.requireNonNull(getConnectionParams()));
        return this;
    }

    @Contract("_, _, _ -> this")
    public DbProperties setUrl(@NotNull String address, @NotNull String dbName, @NotNull String connectionParams) {
        // For example, address "localhost", name "db" and params "?x=1" with the "/" separator
        // give prefix + "localhost/db?x=1".
        url = getUrlPrefix() + address + getHostSeparator() + dbName + connectionParams;
        return this;
    }

    @Contract("_ -> this")
    public DbProperties setUrl(@Nullable String url) {
        this.url = url;
        return this;
    }

    @Nullable
    public String getUrlWithoutParams() {
        if (url == null) {
            return null;
        }
        // Only a '?' counts here. A URL without one, or with '?' at index 0, is returned whole,
        // and parameters after ';' stay in the result.
        int questionMark = url.lastIndexOf('?');
        if (questionMark <= 0) {
            return url;
        }
        return url.substring(0, questionMark);
    }

    /**
     * Returns the text between the last two slashes. For example, prefix + "//srv:5432/db" gives
     * "srv:5432".
     */
    public String getHost() {
        if (url == null) {
            return null;
        }

        //url contains "/" only in prefix and host separator
        int slash = url.lastIndexOf('/');
        if (slash <= 0) {
            //path not specified. return 'local mode' row
            return "";
        }

        String beforeName = url.substring(0, slash);
        slash = beforeName.lastIndexOf('/');
        // With a single slash, as in "x/db", there is no second slash, so the host is empty.
        if (slash <= 0) {
            return "";
        }

        return beforeName.substring(slash + 1);
    }

    @Contract("_ -> this")
    public DbProperties setHost(@Nullable String host) {
        host = Strings.nullToEmpty(host);

        // Dereferences url, so the URL must be set before the host is changed.
        int slash = url.lastIndexOf('/');
        if (slash <= 0) {
            //host already is empty. "local mode"
            return this;
        }

        String beforeName = url.substring(0, slash);
        String afterHost = url.substring(slash);

        slash = beforeName.lastIndexOf('/');

        //save host separator and prefix
        String beforeHost = beforeName.substring(0, slash + 1);

        // For example, prefix + "//localhost/db?x" with host "srv:1" becomes prefix +
        // "//srv:1/db?x". The text around the host is kept.
        url = beforeHost + host + afterHost;
        return this;
    }

    @Nullable
    public String substringWithLastSlash() {
        if (url == null) {
            return null;
        }
        // A slash at index 0 or no slash gives null. The name and parameter parsers treat that as
        // blank.
        int slash = url.lastIndexOf('/');
        if (slash <= 0) {
            return null;
        }
        return url.substring(slash + 1);
    }

    public void addParameter(@NotNull String name, @NotNull String value) {
        String assignedExpr = name + "=" + value;
        addParameter(assignedExpr);
    }

    /**
     * Uses the type's parameter separator when parameters already exist, and the start separator
     * otherwise. Unlike addConnectionParam, no trailing separator is added.
     */
    public void addParameter(@NotNull String assignedExpr) {
        String connectionParams = getConnectionParams();
        if (StringUtil.isNotEmpty(connectionParams)) {
            url = url + dbType.getParamSeparator() + assignedExpr;
        } else {
            url = url + dbType.getStartSeparator() + assignedExpr;
        }
    }

    @Nullable
    public String getConnectionParams() {
        if (url == null){
            return null;
        }
        String subsLastSlash = substringWithLastSlash();
        if (StringUtils.isBlank(subsLastSlash)) {
            return "";
        }
        // Applied only to the text after the last slash. For example, "db;a=1" gives ";a=1" and
        // "db" gives "".
        Matcher m = CONN_PARAMS_PATTERN.matcher(subsLastSlash);
        if (m.find()) {
            return m.group(1);
        } else {
            return "";
        }
    }

    @Nullable
    public String getCurrentSchema() {
        return getConnectionParam(CURRENT_SCHEMA_PARAM_NAME);
    }

    @Nullable
    @Contract("null -> null")
    public String getConnectionParam(@Nullable String paramName) {
        // After stripping a leading '?', splits on & , or ; and returns the value of the first
        // pair whose name matches exactly, with double quotes removed. For example,
        // "?currentSchema=\"pub\"&x=1" gives "pub". A piece without exactly one '=' is skipped,
        // and a null name matches nothing.
        String connectionParams = getConnectionParams();
        if (StringUtils.isBlank(connectionParams)) {
            return null;
        }
        //trim params
        connectionParams = connectionParams.trim();
        //trim '?'
        if (connectionParams.startsWith("?")) {
            connectionParams = connectionParams.substring(1);
        }

        String[] params = CONN_PARAMS_DELIMITER.split(connectionParams);
        for (String param : params) {
            String[] assignExpr = param.split("=");
            if (assignExpr.length == 2 && ObjectUtils.equals(paramName, assignExpr[0])) {
                String result = assignExpr[1];
                if (StringUtils.isNotBlank(result)) {
                    result = QUOTE_PATTERN.matcher(result).replaceAll("");
                }
                return result;
            }
        }
        return null;
    }

    @NotNull
    public String getDatabaseName() {
        String subsLastSlash = substringWithLastSlash();
        if (StringUtils.isBlank(subsLastSlash)) {
            return "";
        }

        // Takes the text after the last slash up to the first delimiter. For example, "shop?ssl=1"
        // gives "shop", and "?x" gives "".
        String[] splitDbName = DB_NAMES_DELIMITER.split(subsLastSlash);
        return splitDbName.length == 0 ? "" : splitDbName[0];
    }

    @Contract("_ -> this")
    public DbProperties setDatabaseName(@Nullable String dbName) {
        dbName = Strings.nullToEmpty(dbName);

        // Dereferences url. When the URL has no slash at all, nothing changes.
        int slash = url.lastIndexOf('/');
        if (slash < 0) {
            return this;
        }

        String subBeforeLastSlash = url.substring(0, slash + 1);
        String subAfterLastSlash = substringWithLastSlash();
        String[] splitDbName = DB_NAMES_DELIMITER.split(subAfterLastSlash);
        if (splitDbName.length == 1) {
            //DB name without parameters
            url = subBeforeLastSlash + dbName;
        } else {
            // For example, "shop?ssl=1" renamed to "crm" becomes "crm?ssl=1", because the old
            // name's length marks where the kept suffix starts.
            String oldDatabaseName = splitDbName[0];
            // Replaces only the old name after the last slash, keeping the host and parameters.
            url = subBeforeLastSlash + dbName + subAfterLastSlash.substring(oldDatabaseName.length());
        }
        return this;
    }

    @NotNull
    public String getUser() {
        return user;
    }

    @Contract("_ -> this")
    public DbProperties setUser(@Nullable String username) {
        user = Strings.nullToEmpty(username);
        return this;
    }

    @NotNull
    public String getPassword() {
        return password;
    }

    @Contract("_ -> this")
    public DbProperties setPassword(@Nullable String password) {
        this.password = Strings.nullToEmpty(password);
        return this;
    }

    @NotNull
    public String getTimeStampType() {
        return "";
    }

    /**
     * setUrl places this between the address and the database name. Subclasses may override it.
     */
    @NotNull
    public String getHostSeparator() {
        return "/";
    }

    @Contract(value = "null -> false", pure = true)
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DbProperties that = (DbProperties) o;
        // The password takes part in equality and hashing, so otherwise identical settings with
        // different passwords are unequal.
        return Objects.equals(password, that.password) &&
                Objects.equals(dbType, that.dbType) &&
                Objects.equals(url, that.url) &&
                Objects.equals(user, that.user);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dbType, url, user, password);
    }

    /**
     * Does nothing if the key or value is empty. A null start separator falls back to the
     * parameter separator.
     */
    public void addConnectionParam(String key, String value) {
        if (StringUtil.isEmpty(key) || StringUtil.isEmpty(value)) {
            return;
        }

        String connectionParams = getConnectionParams();
        String paramSeparator = dbType.getParamSeparator();
        String startSeparator = dbType.getStartSeparator() == null ? paramSeparator : dbType.getStartSeparator();

        // A separator is appended when the existing parameters do not already end with one.
        if (StringUtils.isNotEmpty(connectionParams) && !connectionParams.endsWith(paramSeparator)
                && !connectionParams.endsWith(startSeparator)) {
            url += paramSeparator;
        } else if (StringUtils.isEmpty(connectionParams) && !url.endsWith(startSeparator)) {
            url += startSeparator;
        }

        url += key + "=" + value + paramSeparator;
    }

    @NotNull
    public static DbProperties prepareDbProperties(@NotNull Project project, @NotNull DbProperties dbProperties) {
        // Only H2 settings are rewritten. Any other instance is returned as is.
        if (!(dbProperties instanceof H2DbProperties)) {
            return dbProperties;
        }
        return ((H2DbProperties) dbProperties).prepareForPluginUse(project);
    }

    @Override
    public String toString() {
        // Leaves out the password, which appears in equals but not here.
        return "DbProperties{" +
                "dbType=" + dbType +
                ", url='" + url + '\'' +
                ", user='" + user + '\'' +
                '}';
    }
}
