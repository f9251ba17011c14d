/*
 * Makes the Hibernate Envers settings page findable from the IDE's settings search by registering
 * the audit table prefix and suffix labels; both come from the Liquibase message bundle but are
 * filed under the Envers configurable's ID and display name.
 */
package com.telsaria.ampjpb.ui.settings.search.database.versioning;

import com.telsaria.ampjpb.msg.LiquibaseResourceBundle;
import com.telsaria.ampjpb.ui.settings.db.HibernateEnversConfigurable;
import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HibernateEnversConfigurableOptionContributor extends SearchableOptionContributor {
    @Override
    public void processOptions(@NotNull SearchableOptionProcessor processor) {
        List<String> options = List.of(
                LiquibaseResourceBundle.message("audit.table.prefix"),
                LiquibaseResourceBundle.message("audit.table.suffix"));
        for (String option : options) {
            processor.addOptions(option, null, option, HibernateEnversConfigurable.Companion.getID(),
                    HibernateEnversConfigurable.Companion.getDISPLAY_NAME(), false);
        }
    }
}
