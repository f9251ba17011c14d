/*
 * Makes the Liquibase settings page findable from the IDE's settings search. processOptions starts
 * from the captions of the unique main database types, appends nine localized Liquibase setting
 * labels, and registers every entry against the Liquibase configurable, so searching for a
 * database name also leads to this page.
 */
package com.telsaria.ampjpb.ui.settings.search.database.versioning;

import com.telsaria.ampjpb.model.dbtype.DbType;
import com.telsaria.ampjpb.msg.SettingsResourceBundle;
import com.telsaria.ampjpb.ui.settings.db.LiquibaseConfigurable;
import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LiquibaseConfigurableOptionContributor extends SearchableOptionContributor {
    @Override
    public void processOptions(@NotNull SearchableOptionProcessor processor) {
        // Stream.toList returns an unmodifiable list, so it is copied into an ArrayList before
        // addAll; appending to the stream's list directly would throw
        // UnsupportedOperationException.
        List<String> options = new ArrayList<>(DbType.getUniqueMainTypes().stream().map(DbType::getCaption).toList());
        options.addAll(
                List.of(
                        SettingsResourceBundle.message("liquibase.version"),
                        SettingsResourceBundle.message("changeSet.author"),
                        SettingsResourceBundle.message("changeSet.fileType"),
                        SettingsResourceBundle.message("liquibase.changelog.templates"),
                        SettingsResourceBundle.message("primary.changelog.dir"),
                        SettingsResourceBundle.message("primary.changelog.name"),
                        SettingsResourceBundle.message("secondary.changelog.dir"),
                        SettingsResourceBundle.message("secondary.changelog.name"),
                        SettingsResourceBundle.message("liquibase.db.types")));
        for (String option : options) {
            // Database captions are registered first and setting labels after, all under the same
            // configurable ID.
            processor.addOptions(option, null, option, LiquibaseConfigurable.Companion.getID(),
                    LiquibaseConfigurable.Companion.getDISPLAY_NAME(), false);
        }
    }
}
