/*
 * Registers six label texts from the settings bundle with the IDE settings search, so that typing
 * any of them leads to the database versioning settings page. Each text is both the indexed search
 * text and the hit shown. The path is null, and the text is indexed without stemming, under the
 * page's id and display name.
 */
package com.telsaria.ampjpb.ui.settings.search;

import com.telsaria.ampjpb.msg.SettingsResourceBundle;
import com.telsaria.ampjpb.ui.settings.db.DatabaseVersioningConfigurable;
import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DatabaseVersioningConfigurableOptionContributor extends SearchableOptionContributor {
    @Override
    public void processOptions(@NotNull SearchableOptionProcessor processor) {
        List.of(SettingsResourceBundle.message("physical.naming.strategy"), SettingsResourceBundle.message("sequence.naming.strategy"), SettingsResourceBundle.message("sequence.naming.strategy.comment"),
                        SettingsResourceBundle.message("max.db.identifier.length"), SettingsResourceBundle.message("create.index.for.fk"), SettingsResourceBundle.message("primary.key.constraint"))
                .forEach((it) -> processor.addOptions(it,
                        null,
                        it,
                        DatabaseVersioningConfigurable.Companion.getID(),
                        DatabaseVersioningConfigurable.Companion.getDISPLAY_NAME(),
                        false));
    }
}
