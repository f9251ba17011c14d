/*
 * Registers repository-related label texts with the IDE settings search, so that a match leads to
 * the repository settings page. One text comes from the tool window bundle, the default name
 * suffix, and three come from the settings bundle, the condition forms. Each is both search text
 * and hit, with no path and no stemming.
 */
package com.telsaria.ampjpb.ui.settings.search;

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle;
import com.telsaria.ampjpb.action.creation.repository.RepositoryConfigurable;
import com.telsaria.ampjpb.msg.SettingsResourceBundle;
import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RepositoryConfigurableOptionContributor extends SearchableOptionContributor {
    @Override
    public void processOptions(@NotNull SearchableOptionProcessor processor) {
        List.of(ToolWindowResourceBundle.message("default.repository.name.suffix"), SettingsResourceBundle.message("repository.equality.condition.form"), SettingsResourceBundle.message("repository.verb.conditions.form")
                        , SettingsResourceBundle.message("repository.other.conditions.form"))
                .forEach((it) -> processor.addOptions(it, null, it, RepositoryConfigurable.Companion.getID(), RepositoryConfigurable.Companion.getDISPLAY_NAME(), false));
    }
}
