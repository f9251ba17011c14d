/*
 * Builds the child sections shown under a schema: tables and indexes always appear, while views
 * and sequences appear only when the schema has them.
 */
package com.telsaria.ampsbb.sql.util

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampsbb.dbeaver.schema.model.Schema
import com.telsaria.ampsbb.sql.structure.IndexesSection
import com.telsaria.ampsbb.sql.structure.SequencesSection
import com.telsaria.ampsbb.sql.structure.TablesSection
import com.telsaria.ampsbb.sql.structure.ViewsSection
import com.intellij.openapi.project.Project

fun Schema.createChildrenSections(project: Project, dataStore: DataStore): List<HSection<*>> {
    // listOfNotNull drops the null view or sequence entries, so the result has two to four
    // sections in this fixed order.
    return listOfNotNull<HStringSection>(
        TablesSection(project, tables, dataStore),
        IndexesSection(project, indexes),
        views?.let { ViewsSection(project, it) },
        sequences?.let { SequencesSection(project, it) }
    )
}
