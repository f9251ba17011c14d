/*
 * Tree node for one schema whose four folders (tables, indexes, views and sequences, in that
 * order) are built once at construction and reused on every expansion.
 */
package com.telsaria.amplicode.sql.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.DataStore
import com.intellij.database.psi.DbElement
import com.intellij.openapi.project.Project

internal class USchemaSection(
        project: Project,
        schemaNode: DbElement,
        dataStore: DataStore
) : HStringSection(project, schemaNode.name, JpaIcons.Database.Schema) {

    /**
     * The folders only store a schema pointer and read the model when expanded, so creating them
     * here is cheap.
     */
    private val childrenImpl: List<HStringSection> = listOf(
            UTablesSection(project, schemaNode, dataStore),
            UIndexesSection(project, schemaNode),
            UViewsSection(project, schemaNode),
            USequencesSection(project, schemaNode)
    )

    override fun getChildrenImpl(): List<HStringSection> = childrenImpl
}
