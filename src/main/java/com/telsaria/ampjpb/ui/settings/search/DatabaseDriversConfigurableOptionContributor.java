/*
 * Feeds captions to the IDE settings search so that typing them finds the database drivers
 * settings page. It takes the caption of each unique main database type and adds three label texts
 * from the drivers bundle. Each text is registered once as both the search text and the hit shown,
 * under this page's id and display name.
 */
package com.telsaria.ampjpb.ui.settings.search;

import com.telsaria.ampjpb.model.dbtype.DbType;
import com.telsaria.ampjpb.msg.DbDriversBundle;
import com.telsaria.ampjpb.ui.settings.DatabaseDriversConfigurable;
import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DatabaseDriversConfigurableOptionContributor extends SearchableOptionContributor {

    @Override
    public void processOptions(@NotNull SearchableOptionProcessor processor) {
        // The streamed list is copied into an ArrayList because addAll follows, and the list from
        // toList() cannot be changed.
        List<String> options = new ArrayList<>(DbType.getUniqueMainTypes().stream().map(DbType::getCaption).toList());
        options.addAll(List.of(DbDriversBundle.message("driver.class"),
                DbDriversBundle.message("db.driver.version"), DbDriversBundle.message("additional.db.drivers")));
        for (String option : options) {
            // No path is given, and the last argument is false, so the text is indexed without
            // stemming.
            processor.addOptions(option,
                    null,
                    option,
                    DatabaseDriversConfigurable.Companion.getID(),
                    DatabaseDriversConfigurable.Companion.getDISPLAY_NAME(),
                    false);
        }
    }
}
