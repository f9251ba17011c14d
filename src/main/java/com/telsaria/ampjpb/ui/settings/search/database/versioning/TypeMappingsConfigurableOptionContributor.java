/*
 * Makes the type mappings settings page findable from the IDE's settings search. As on the
 * Liquibase page, it combines the unique main database type captions with four mapping labels
 * drawn from the entity and settings bundles, and registers each entry under the type mappings
 * configurable.
 */
package com.telsaria.ampjpb.ui.settings.search.database.versioning;

import com.telsaria.ampjpb.model.dbtype.DbType;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.msg.SettingsResourceBundle;
import com.telsaria.ampjpb.ui.settings.db.TypeMappingsConfigurable;
import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TypeMappingsConfigurableOptionContributor extends SearchableOptionContributor {
    @Override
    public void processOptions(@NotNull SearchableOptionProcessor processor) {
        // Copied into an ArrayList because the stream's toList result cannot be appended to; the
        // same database captions therefore lead to both this page and the Liquibase one.
        List<String> options = new ArrayList<>(DbType.getUniqueMainTypes().stream().map(DbType::getCaption).toList());
        options.addAll(
                List.of(
                        EntityResourceBundle.message("mapping.types"),
                        SettingsResourceBundle.message("java.type"),
                        SettingsResourceBundle.message("target.type"),
                        SettingsResourceBundle.message("type.parameters")));
        for (String option : options) {
            processor.addOptions(option, null, option, TypeMappingsConfigurable.Companion.getID(),
                    TypeMappingsConfigurable.Companion.getDISPLAY_NAME(), false);
        }
    }
}
