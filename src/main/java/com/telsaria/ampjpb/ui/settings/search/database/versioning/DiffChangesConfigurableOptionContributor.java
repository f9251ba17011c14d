/*
 * Registers the diff-changes settings labels with the IDE's settings search, so typing one of
 * these terms in the settings dialog finds that page. processOptions resolves five localized
 * labels and reports each one to the processor against the configurable's ID and display name.
 */
package com.telsaria.ampjpb.ui.settings.search.database.versioning;

import com.telsaria.ampjpb.msg.LiquibaseResourceBundle;
import com.telsaria.ampjpb.ui.settings.db.DiffChangesConfigurable;
import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DiffChangesConfigurableOptionContributor extends SearchableOptionContributor {
    @Override
    public void processOptions(@NotNull SearchableOptionProcessor processor) {
        List<String> options = List.of(
                LiquibaseResourceBundle.message("exclude.from.liquibase.diff.generation"),
                LiquibaseResourceBundle.message("diff.changes.location"),
                LiquibaseResourceBundle.message("diff.danger.level"),
                LiquibaseResourceBundle.message("diff.context"),
                LiquibaseResourceBundle.message("diff.labels"));
        for (String option : options) {
            // Each label is passed as both the searchable text and the hit shown, with the path
            // left null.
            processor.addOptions(option, null, option, DiffChangesConfigurable.Companion.getID(),
                    DiffChangesConfigurable.Companion.getDISPLAY_NAME(), false);
        }
    }
}
