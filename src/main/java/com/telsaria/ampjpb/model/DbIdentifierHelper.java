/*
 * Normalizes and compares database identifiers. trimEscapeQuotes strips surrounding double quotes,
 * backticks or backslash-escaped quotes, and compareIdentifier, convertToClearValidIdentifier and
 * getDdlManipulationIdentifier build on it. identifierNeedsQuotes decides quoting per DbType,
 * after getOriginalNameForUnusedCase removes a trailing suffix matched by UNUSED_NAME_PATTERN.
 */
package com.telsaria.ampjpb.model;

import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.model.dbtype.DbType;
import com.telsaria.ampjpb.model.dbtype.MariaType;
import com.telsaria.ampjpb.model.dbtype.MysqlType;
import com.telsaria.ampjpb.model.dbtype.PostgresType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class DbIdentifierHelper {

    /**
     * Finds a trailing __[Uu][0-9]{5}[0-9]* pattern in name.
     * [Uu]-one of
     * {5}-five digits in a row
     */
    protected static Pattern UNUSED_NAME_PATTERN = Pattern.compile("__[Uu]\\d{5}\\d*$");

    public static boolean compareIdentifier(String identifier1, String identifier2) {
        // This first check covers two nulls and exact case-insensitive matches before any quotes
        // are stripped.
        if (StringUtils.equalsIgnoreCase(identifier1, identifier2))
            return true;
        // A blank name never equals a non-blank one, so trimming is skipped.
        if (StringUtils.isBlank(identifier1) || StringUtils.isBlank(identifier2))
            return false;
        return StringUtils.equalsIgnoreCase(
                trimEscapeQuotes(identifier1, true),
                trimEscapeQuotes(identifier2, true)
        );
    }

    /**
     * Remove escape quotes, replace spaces with underscore
     */
    public static String convertToClearValidIdentifier(String value) {
        String clearColumn = trimEscapeQuotes(value, true);
        // Spaces become underscores only after quotes are removed, so "\"order line\"" gives
        // order_line.
        return StringUtils.isBlank(clearColumn) ? clearColumn : clearColumn.replace(' ', '_');
    }


    /**
     * For the six characters \"ab\", clearing gives ab and not clearing gives "ab". The length
     * checks require at least one character between the quotes.
     */
    public static String trimEscapeQuotes(@Nullable String value, boolean isClear) {
        if (value == null || StringUtils.isBlank(value))
            return value;
        else if (value.startsWith("\\\"") && value.endsWith("\\\"") && value.length() > 4)
            return isClear ? value.substring(2, value.length() - 2) : value.substring(1, value.length() - 2) + "\"";
        else if (((value.startsWith("\"") && value.endsWith("\"")) || (value.startsWith("`") && value.endsWith("`"))) && value.length() > 2)
            return isClear ? value.substring(1, value.length() - 1) : value;
        else
            return value;
    }

    public static String getDdlManipulationIdentifier(String identifier) {
        // Keeps the quotes but rewrites an escaped \"x\" to a plain "x".
        return trimEscapeQuotes(identifier, false);
    }

    public static boolean identifierNeedsQuotes(DbType dbType, String identifierName, boolean isProcessCharCase) {
        // A name that already starts with a quote or a backslash is treated as quoted and gets no
        // extra quotes.
        if (StringUtils.isBlank(identifierName) || StringUtils.startsWith(identifierName, "\"") || StringUtils.startsWith(identifierName, "\\"))
            return false;

        // A name like ORDERS__U12345 is judged as ORDERS.
        String originalName = getOriginalNameForUnusedCase(identifierName);
        if (StringUtils.isNotBlank(originalName))
            identifierName = originalName;

        if (identifierName.contains(" ") || EntityDesignHelper.PATTERN_SPECIAL_SYMBOLS.matcher(identifierName).find())
            return true;
        // MSSQL, MySQL, MariaDB and a null type never need quotes for letter case alone.
        if (dbType == null || dbType.isMssql() || dbType instanceof MysqlType || dbType instanceof MariaType)
            return false;
        boolean isLowerIdentifier = identifierName.toLowerCase().equals(identifierName);
        boolean isUpperIdentifier = identifierName.toUpperCase().equals(identifierName);

        boolean isMixCase = !isLowerIdentifier && !isUpperIdentifier;
        // A mixed-case name such as OrderId needs quotes on every other type, while an all-upper
        // name such as ORDERS needs them only on PostgreSQL. A name with no letters, such as 123,
        // counts as both lower and upper case and needs no quotes.
        return isMixCase || (dbType instanceof PostgresType && isUpperIdentifier && !isLowerIdentifier);
    }

    public static String columnToUpperCase(String column) {
        // A name holding a double quote or backtick keeps its case.
        if (StringUtils.isBlank(column) || StringUtils.contains(column, "\"") || StringUtils.contains(column, "`"))
            return column;
        return column.toUpperCase();
    }

    @Nullable
    public static String getOriginalNameForUnusedCase(String name) {
        if (StringUtils.isBlank(name))
            return null;
        String trimmedName = name.trim();
        // For orders__u00001 the match starts at index 6, so orders is returned. Null means there
        // is no suffix.
        Matcher matcher = UNUSED_NAME_PATTERN.matcher(trimmedName);
        if (matcher.find()) {
            int startGroup = matcher.start(0);
            return trimmedName.substring(0, startGroup);
        } else
            return null;
    }
}
