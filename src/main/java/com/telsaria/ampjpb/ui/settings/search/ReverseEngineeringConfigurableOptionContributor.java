/*
 * Makes the reverse engineering settings page findable in the IDE settings search. It combines the
 * caption of each unique main database type with eight label texts from the settings and entity
 * bundles. The useLazy label is also registered by the entity declaration contributor, so
 * searching for it gives hits on both pages.
 */
package com.telsaria.ampjpb.ui.settings.search;

import com.telsaria.ampjpb.model.dbtype.DbType;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.msg.SettingsResourceBundle;
import com.telsaria.ampjpb.ui.settings.re.ReverseEngineeringConfigurable;
import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class ReverseEngineeringConfigurableOptionContributor extends SearchableOptionContributor {
    @Override
    public void processOptions(@NotNull SearchableOptionProcessor processor) {
        // The streamed captions are copied into an ArrayList because the list from toList() cannot
        // be changed, and the fixed labels are then added to it.
        List<String> options = new ArrayList<>(DbType.getUniqueMainTypes().stream().map(DbType::getCaption).toList());
        options.addAll(List.of(SettingsResourceBundle.message("SettingsPage.useLazy"), SettingsResourceBundle.message("SettingsPage.useValidationAnnotation"),
                SettingsResourceBundle.message("SettingsPage.unpluralizeTableName"), EntityResourceBundle.message("naming.rules"), EntityResourceBundle.message("prefixes.to.skip.in.table.name"),
                EntityResourceBundle.message("prefixes.to.skip.in.column.name"), EntityResourceBundle.message("reserved.keyword.field.suffix"), EntityResourceBundle.message("mapping.types")));
        for (String option : options) {
            // Each option is registered with itself as both text and hit, no path, and stemming
            // turned off.
            processor.addOptions(option, null, option, ReverseEngineeringConfigurable.Companion.getID(), ReverseEngineeringConfigurable.Companion.getDISPLAY_NAME(), false);
        }
    }
}
