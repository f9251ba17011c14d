/*
 * Leaf tree node for a database column, labelled with the column name, with the column's data type
 * shown as location text.
 */
package com.telsaria.amplicode.sql.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.intellij.database.model.DasColumn
import com.intellij.database.psi.DbElement
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPointerManager

internal class UColumnSection(project: Project, columnNode: DbElement) :
    HStringSection(project, columnNode.name, JpaIcons.Tree.Column) {

    private val childrenImpl: List<AbstractTreeNode<*>> = listOf()

    /**
     * The smart pointer lets update resolve the column again each time. If it no longer resolves
     * or is not a DasColumn, the location string becomes null.
     */
    private val columnNodeRef = SmartPointerManager.createPointer(columnNode)

    override fun getChildrenImpl(): List<AbstractTreeNode<*>> {
        return childrenImpl
    }

    override fun update(presentation: PresentationData) {
        super.update(presentation)

        val column = columnNodeRef.element as? DasColumn
        presentation.locationString = column
            ?.dasType
            ?.toDataType()
            ?.toString()

    }
}
