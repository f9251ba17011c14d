/*
 * A tree node for one named schema, whose children come from the createChildrenSections extension
 * on the schema, with the data store passed through.
 */
package com.telsaria.ampsbb.sql.structure

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampsbb.dbeaver.schema.model.Schema
import com.telsaria.ampsbb.sql.util.createChildrenSections
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

/**
 * The constructor requires a non-null schema name and throws otherwise; the contributor only
 * creates this node for named schemas.
 */
class SchemaSection(
    project: Project,
    private val schemaNode: Schema,
    val dataStore: DataStore
) : HSection<Any>(project, schemaNode.name!!) {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = schemaNode.createChildrenSections(project, dataStore)

    /**
     * The label is re-read from the schema name and paired with the schema icon on every update.
     */
    override fun update(presentation: PresentationData) {
        presentation.presentableText = schemaNode.name
        presentation.setIcon(JpaIcons.Database.Schema)
    }
}
