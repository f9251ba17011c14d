/*
 * Registers the mapper naming label texts from the settings bundle with the IDE settings search.
 * There are eight of them: the general naming one, to entity, to DTO, update, collection strategy,
 * and the singular, plural and collection options. A match on any of them leads to the mapper
 * declaration settings page. Each text is both search text and hit, with no stemming.
 */
package com.telsaria.ampjpb.ui.settings.search;

import com.telsaria.ampjpb.msg.SettingsResourceBundle;
import com.telsaria.ampjpb.ui.settings.MapperDeclarationConfigurable;
import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MapperDeclarationConfigurableOptionContributor extends SearchableOptionContributor {
    @Override
    public void processOptions(@NotNull SearchableOptionProcessor processor) {
        List.of(SettingsResourceBundle.message("mapper.naming"), SettingsResourceBundle.message("mapper.naming.to.entity"), SettingsResourceBundle.message("mapper.naming.to.dto"), SettingsResourceBundle.message("mapper.naming.update"), SettingsResourceBundle.message("mapper.naming.collection.strategy"), SettingsResourceBundle.message("mapper.naming.options.singular"), SettingsResourceBundle.message("mapper.naming.options.plural"), SettingsResourceBundle.message("mapper.naming.options.collection"))
                .forEach((it) -> processor.addOptions(it, null, it, MapperDeclarationConfigurable.Companion.getID(), MapperDeclarationConfigurable.Companion.getDISPLAY_NAME(), false));
    }
}
