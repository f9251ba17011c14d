/*
 * Makes the Flyway settings page findable from the IDE's settings search. processOptions gathers
 * four Flyway labels plus the shared version-pattern label from the general settings bundle, then
 * registers each one under the Flyway configurable's ID and display name.
 */
package com.telsaria.ampjpb.ui.settings.search.database.versioning;

import com.telsaria.ampjpb.msg.FlywayResourceBundle;
import com.telsaria.ampjpb.msg.SettingsResourceBundle;
import com.telsaria.ampjpb.ui.settings.db.FlywayConfigurable;
import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FlywayConfigurableOptionContributor extends SearchableOptionContributor {
    @Override
    public void processOptions(@NotNull SearchableOptionProcessor processor) {
        List<String> options = List.of(
                FlywayResourceBundle.message("migration.prefix"),
                FlywayResourceBundle.message("migration.separator"),
                FlywayResourceBundle.message("migration.description"),
                FlywayResourceBundle.message("use.flyway.without.dependency"),
                SettingsResourceBundle.message("version.pattern"));
        for (String option : options) {
            // Passing the label as both text and hit means a match shows the same localized
            // wording the page uses.
            processor.addOptions(option, null, option, FlywayConfigurable.Companion.getID(),
                    FlywayConfigurable.Companion.getDISPLAY_NAME(), false);
        }
    }
}
