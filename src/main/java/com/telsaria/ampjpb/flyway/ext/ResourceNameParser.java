/*
 * Parses a migration file name into a ResourceName using the project's configured migration prefix
 * and separator, and returns null whenever the name does not fit. To fit, the name must have an
 * extension and start with the prefix. The rest must split at the first separator into a non-empty
 * version and a non-empty remainder, and the version must be one that MigrationVersion accepts.
 */
package com.telsaria.ampjpb.flyway.ext;

import com.telsaria.ampjpb.config.DatabaseMigrationConfig;
import com.telsaria.ampjpb.config.DatabaseMigrationState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.Nullable;

public class ResourceNameParser {

    @Nullable
    public static ResourceName parse(Project project, String resourceName) {
        String extension = FileUtilRt.getExtension(resourceName);
        if (StringUtil.isEmpty(extension)) {
            return null;
        }

        DatabaseMigrationState dbMigrationState = DatabaseMigrationConfig.getInstance(project).getState();

        String sqlMigrationPrefix = dbMigrationState.getFlywayMigrationPrefixNN();
        if (!resourceName.startsWith(sqlMigrationPrefix)) {
            return null;
        }

        String nameWithoutPrefix = resourceName.substring(sqlMigrationPrefix.length());
        String flywayMigrationSeparator = dbMigrationState.getFlywayMigrationSeparatorNN();
        Pair<String, String> splitName = splitAtSeparator(nameWithoutPrefix, flywayMigrationSeparator);
        if (StringUtil.isEmpty(splitName.getFirst()) || StringUtil.isEmpty(splitName.getSecond())) {
            return null;
        }

        // The parse result is discarded; the call only validates the version, and any exception it
        // throws rejects the name.
        try {
            MigrationVersion.fromVersion(splitName.getFirst());
        } catch (Exception e) {
            return null;
        }

        // Example with prefix V and separator __: V2__add_users.sql becomes 2__add_users.sql,
        // splits into version 2 and remainder add_users.sql, and gives description add users and
        // suffix sql.
        String description = FileUtilRt.getNameWithoutExtension(splitName.getSecond().replace("_", " "));
        return new ResourceName(sqlMigrationPrefix, splitName.getFirst(), flywayMigrationSeparator,
                description, extension, resourceName);
    }

    private static Pair<String, String> splitAtSeparator(String name, String separator) {
        // Splits at the first occurrence, so later separators stay in the remainder. With no
        // separator the remainder is empty, and parse then rejects the name.
        int separatorIndex = name.indexOf(separator);
        if (separatorIndex >= 0) {
            return Pair.create(name.substring(0, separatorIndex),
                    name.substring(separatorIndex + separator.length()));
        } else {
            return Pair.create(name, "");
        }
    }
}
