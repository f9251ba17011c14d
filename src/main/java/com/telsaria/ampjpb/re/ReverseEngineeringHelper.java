/*
 * Turns SQL table and column names into Java class and field names for reverse engineering, driven
 * by the project's JPA plugin settings. generateJavaIdentifier trims the name, strips configured
 * prefixes and suffixes through the processSqlIdentifier pair, may drop an id ending from
 * association columns, then either hands off to the custom naming service or camel-cases the name
 * itself. convertToJavaIdentifier and isCorrectIdentifier then check the result against Java
 * syntax and keywords, and class names may finally be unpluralized.
 */
package com.telsaria.ampjpb.re;

import com.telsaria.ampjpb.config.JpaPluginProjectConfig;
import com.telsaria.ampjpb.config.ProjectState;
import com.intellij.lang.java.lexer.JavaLexer;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.LanguageLevelProjectExtension;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReverseEngineeringHelper {
    protected final Project project;
    /**
     * Put in front of four random letters when a name comes out empty.
     */
    private final String GENERATED_SUFFIX = "underscore";

    public ReverseEngineeringHelper(Project project) {
        this.project = project;
    }

    /**
     * Fetched as a project service, so callers share the helper registered for that project.
     */
    public static ReverseEngineeringHelper getInstance(final Project project) {
        return project.getService(ReverseEngineeringHelper.class);
    }

    public String generateJavaIdentifier(@Nullable String sqlIdentifier, IdentifierType identifierType) {
        sqlIdentifier = processSqlIdentifier(sqlIdentifier, identifierType);

        // processSqlIdentifier never returns null, so a null or blank input comes back as the
        // trimmed string, for example "" for null, and skips all further naming.
        if (StringUtils.isBlank(sqlIdentifier)) {
            return sqlIdentifier;
        }

        boolean mapReferencesToBasicType = JpaPluginProjectConfig.getInstance(project).getState().mapReferencesToBasicType;

        // Only association columns lose their id ending, and only when references are not mapped
        // to basic types: "owner_id" or "OWNER_ID" gives "owner" and "ownerId" gives "owner",
        // while "Id" is too short and "AId" stays because the letter before Id is upper case.
        if (identifierType == IdentifierType.ASSOCIATION_FIELD && !mapReferencesToBasicType) {
            int identifierLength = sqlIdentifier.length();
            if (sqlIdentifier.toUpperCase().endsWith("_ID")) {
                sqlIdentifier = sqlIdentifier.substring(0, identifierLength - 3); //strip _ID
            } else if (sqlIdentifier.endsWith("Id") && identifierLength >= 3 && Character.isLowerCase(sqlIdentifier.charAt(identifierLength - 3))) {
                sqlIdentifier = sqlIdentifier.substring(0, identifierLength - 2); //strip Id
            }
        }

        ProjectState projectState = JpaPluginProjectConfig.getInstance(project).getState();

        // With the custom algorithm on, class and field names come straight from the service,
        // skipping camel-casing, keyword repair and unpluralizing; association fields still take
        // the built-in path.
        if (projectState.reEnableCustomNamingAlgorithm) {
            ReverseCustomNamingService reverseCustomNamingService = ReverseCustomNamingService.Companion.getInstance(project);
            if (identifierType == IdentifierType.CLASS) {
                return reverseCustomNamingService.toEntityName(sqlIdentifier);
            } else if (identifierType == IdentifierType.FIELD) {
                return reverseCustomNamingService.toAttributeName(sqlIdentifier);
            }
        }

        // All-upper names are lowered first, so "ORDERITEM" becomes "orderitem", while mixed-case
        // names like "orderItem" keep their humps.
        if (sqlIdentifier.equals(sqlIdentifier.toUpperCase())) {
            sqlIdentifier = sqlIdentifier.toLowerCase();
        }

        StringBuilder sb = new StringBuilder();
        // Each non-empty part gets an upper first letter and a lower rest: "order_ITEM" gives
        // "OrderItem", and doubled underscores yield empty parts that are skipped.
        if (sqlIdentifier.contains("_")) {
            for (String s : sqlIdentifier.split("[_]")) {
                if (StringUtils.isNotBlank(s)) {
                    sb.append(Character.toUpperCase(s.charAt(0))).append(s.substring(1).toLowerCase());
                }
            }
        } else {
            sb.append(sqlIdentifier);
        }
        boolean isClassName = identifierType == IdentifierType.CLASS;
        // A name of only underscores, such as "___", or "_ID" stripped to "", leaves the builder
        // empty; the random part keeps the charAt(0) below from failing but makes the result
        // differ on each call.
        if (sb.isEmpty()) {
            // just in case we have empty name, let's still generate a weird name for them
            Logger.getInstance(ReverseEngineeringHelper.class).warn("Generated identifier name is empty. Column name is \"" + sqlIdentifier + "\"");
            String randomPart = RandomStringUtils.randomAlphabetic(4);
            randomPart = Character.toUpperCase(randomPart.charAt(0)) + randomPart.substring(1);
            sb.append(GENERATED_SUFFIX + randomPart);
        }
        // Classes get an upper first letter and fields a lower one: "OrderItem" as a field becomes
        // "orderItem".
        String javaName = (isClassName ? Character.toUpperCase(sb.charAt(0)) : Character.toLowerCase(sb.charAt(0))) + sb.substring(1);
        javaName = convertToJavaIdentifier(project, javaName, identifierType);
        // Applies to class names only, and the unpluralized form is used only when it is
        // non-empty: "Orders" gives "Order".
        if (isClassName && javaName != null && projectState.unpluralizeTableName) {
            String unpluralizeClassName = StringUtil.unpluralize(javaName);

            if (StringUtil.isNotEmpty(unpluralizeClassName)) {
                return unpluralizeClassName;
            }
        }

        return javaName;
    }

    @NotNull
    private String processSqlIdentifier(String sqlIdentifier, IdentifierType identifierType) {
        // Null becomes "" so the result is never null; table settings apply to classes, column
        // settings to both field kinds.
        sqlIdentifier = sqlIdentifier == null ? "" : sqlIdentifier.trim();
        ProjectState projectState = JpaPluginProjectConfig.getInstance(project).getState();
        if (identifierType == IdentifierType.CLASS) {
            return processSqlIdentifier(sqlIdentifier, projectState.reExcludeTablePrefixes, projectState.reExcludeTableSuffixes);
        }
        return processSqlIdentifier(sqlIdentifier, projectState.reExcludeColumnPrefixes, projectState.reExcludeColumnSuffixes);
    }

    @NotNull
    private String processSqlIdentifier(@NotNull String sqlIdentifier, @Nullable String excludeDbIdentifierPrefixes, @Nullable String excludeDbIdentifierSuffixes) {
        Collection<String> excludePrefixes = parseExcludePrefixes(excludeDbIdentifierPrefixes);

        String result = sqlIdentifier;
        // Only the first matching prefix is removed, compared without case, and when several match
        // the set's iteration order decides which.
        for (String excludePrefix : excludePrefixes) {
            if (StringUtil.startsWithIgnoreCase(result, excludePrefix)) {
                String identifierWithoutPrefix = result.substring(excludePrefix.length());
                String identifierWithoutUnderscores = identifierWithoutPrefix.replace("_", "");
                // The original is kept when stripping would leave nothing or only underscores:
                // with prefix "tbl_", "tbl_order" gives "order" but "tbl__" stays.
                result = (StringUtil.isEmpty(identifierWithoutPrefix) || StringUtil.isEmpty(identifierWithoutUnderscores)) ? result : identifierWithoutPrefix;
                break;
            }
        }

        Collection<String> excludeSuffixes = parseExcludePrefixes(excludeDbIdentifierSuffixes);
        // Suffixes are tested on the prefix-stripped result under the same one-match and non-empty
        // rules: suffix "_t" turns "order_t" into "order".
        for (String excludeSuffix : excludeSuffixes) {
            if (StringUtil.endsWithIgnoreCase(result, excludeSuffix)) {
                String identifierWithoutSuffix = result.substring(0, result.length() - excludeSuffix.length());
                String identifierWithoutUnderscores = identifierWithoutSuffix.replace("_", "");
                result = (StringUtil.isEmpty(identifierWithoutSuffix) || StringUtil.isEmpty(identifierWithoutUnderscores)) ? result : identifierWithoutSuffix;
                break;
            }
        }

        return result;
    }

    /**
     * Used for both prefix and suffix lists: comma-separated, empty pieces dropped, the rest
     * trimmed and deduplicated, so "tbl_, t_" gives tbl_ and t_.
     */
    private Collection<String> parseExcludePrefixes(@Nullable String prefixes) {
        if (StringUtil.isEmpty(prefixes)) {
            return Collections.emptySet();
        }
        return StringUtil.split(prefixes, ",", true, true)
                .stream()
                .map(String::trim)
                .collect(Collectors.toSet());
    }

    @Contract("_, null, _ -> null")
    @Nullable
    public static String convertToJavaIdentifier(@NotNull Project project, @Nullable String value, IdentifierType identifierType) {
        // Blank values and identifiers that are already valid are returned unchanged, so null
        // stays null.
        if (!StringUtils.isBlank(value) && !isCorrectIdentifier(project, value)) {
            // Non-word characters split the name and later pieces are capitalized: "order-item"
            // gives "orderItem".
            String[] split = value.split("[\\W]");
            StringBuilder correctName = new StringBuilder();
            for (int i = 0; i < split.length; i++) {
                String splitWord = split[i];
                correctName.append(i == 0 ? splitWord : StringUtil.capitalize(splitWord));
            }

            // If the joined name is still invalid, for example the keyword "class" with nothing to
            // split, it gets "Model" for classes or the configured suffix for fields, added once
            // and returned without another check.
            if (!isCorrectIdentifier(project, correctName.toString())) {
                if (identifierType == IdentifierType.CLASS) {
                    correctName.append("Model");
                } else {
                    String reservedKeywordSuffix = JpaPluginProjectConfig.getInstance(project).getState().reReservedKeywordSuffix;
                    correctName.append(reservedKeywordSuffix);
                }
            }

            return correctName.toString();
        }

        return value;
    }

    public static boolean isCorrectIdentifier(@NotNull Project project, @NotNull String value) {
        LanguageLevelProjectExtension languageLevel = LanguageLevelProjectExtension.getInstance(project);
        // Valid means Java identifier syntax and not a keyword at the project's language level, so
        // which words are keywords depends on that level.
        return StringUtil.isJavaIdentifier(value)
                && !JavaLexer.isKeyword(value, languageLevel.getLanguageLevel());
    }

    public enum IdentifierType {
        CLASS, FIELD, ASSOCIATION_FIELD
    }
}
