/*
 * Provides the Java-type column of the mapping table. It reads and writes javaType on
 * DbColumnTreeNode rows, while other tree nodes show null and can't be edited. One renderer is
 * built lazily and shared by all rows, and each edit gets a new editor bound to its row.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.util.ui.ColumnInfo

import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer
import javax.swing.tree.DefaultMutableTreeNode

class JavaTypeInfo(val project: Project, private val contextElement: PsiElement, private val isAbilityToEditAssociation: Boolean)
    : ColumnInfo<DefaultMutableTreeNode, String?>(SettingsResourceBundle.message("java.type")) {

    private val cellRenderer : TableCellRenderer by lazy { JavaTypeCellRender(project, isAbilityToEditAssociation) }

    override fun valueOf(item: DefaultMutableTreeNode?): String? {
        return (item as? DbColumnTreeNode)?.javaType
    }

    override fun isCellEditable(item: DefaultMutableTreeNode?): Boolean {
        // A row is editable only if it is a DbColumnTreeNode and its own isEditable check returns
        // true.
        return (item as? DbColumnTreeNode)?.isEditable() ?: return false
    }

    override fun setValue(item: DefaultMutableTreeNode?, value: String?) {
        (item as? DbColumnTreeNode)?.javaType = value
        //if java type is lob type then assign attribute as lob value
        Datatypes.BasicDatatype.lobTypes().any { it.isSame(value) }.also {
            if (it)
                ((item as? DbColumnTreeNode))?.attribute?.lob = true
        }
    }

    override fun getRenderer(item: DefaultMutableTreeNode?): TableCellRenderer {
        return cellRenderer
    }

    override fun getEditor(item: DefaultMutableTreeNode?): TableCellEditor? {
        // Non-column rows get no editor, which matches isCellEditable returning false for them.
        return if (item is DbColumnTreeNode) JavaTypeCellEditor(item, project, contextElement) else null
    }
}
