/*
 * Builds the detail panel for one relation in the JDBC bulk reverse-engineering dialog. The panel
 * has a top form with the class name and view id fields, and a columns table. createDbColumnsTable
 * builds that table with four columns, and createMappingTypeInfo supplies the third one. That
 * column's editor narrows the mapping types it offers according to the row's parent group. It also
 * writes the chosen type's collection datatype back onto the row's attribute.
 */
package com.telsaria.ampsbb.jdbc.re.bulk

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.ui.re.AttrMappingType
import com.telsaria.ampjpb.ui.re.AttributeInfo
import com.telsaria.ampjpb.ui.re.DbColumnTreeNode
import com.telsaria.ampjpb.ui.re.DbColumnsTable
import com.telsaria.ampjpb.ui.re.JavaTypeInfo
import com.telsaria.ampjpb.ui.re.MappingTypeTableCellEditor
import com.telsaria.ampjpb.ui.re.ReverseEngineeringTreeNode
import com.telsaria.ampjpb.ui.re.bulk.MasterDetailsRelationPanel
import com.telsaria.ampjpb.ui.re.bulk.RelationPanel
import com.telsaria.ampjpb.ui.re.MappingTypeInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.psi.PsiElement
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.treeStructure.treetable.TreeColumnInfo
import com.intellij.util.ui.ColumnInfo

class JdbcRelationPanel(
    project: Project,
    masterDetailsRelationPanel: MasterDetailsRelationPanel
) : RelationPanel(project, masterDetailsRelationPanel) {

    /**
     * Lays out two form rows, class name and view id, and stretches each field to fill the row's
     * width so both line up.
     */
    override fun getTopPanel(): DialogPanel = panel {

        row(EntityResourceBundle.title("class.name")) {
            cell(classNameField).align(AlignX.FILL)
        }

        row(viewIdLabel) {
            cell(viewIdField).align(AlignX.FILL)
        }
    }

    override fun createDbColumnsTable(contextElement: PsiElement): DbColumnsTable {
        // A null package name becomes an empty string, since the table needs a non-null package.
        return JdbcDbColumnsTable(masterDetailsRelationPanel.pkgName ?: "", contextElement)
    }

    /**
     * The table's columns are, in order, the tree column for column or reference names, the
     * attribute, the mapping type built for this package, and the Java type.
     */
    private inner class JdbcDbColumnsTable(entityPackageName: String, contextElement: PsiElement)
        : DbColumnsTable(
        project, entityPackageName, contextElement, this@JdbcRelationPanel, false,
        arrayOf(TreeColumnInfo("Column/Reference Name"),
        AttributeInfo(project, this@JdbcRelationPanel),
        createMappingTypeInfo(entityPackageName),
        JavaTypeInfo(project, contextElement, false))
    ) {
    }

    private fun createMappingTypeInfo(entityPackageName: String): MappingTypeInfo {
        return object : MappingTypeInfo(entityPackageName, DomainEntityType.JDBC) {

            /**
             * Built lazily, so one editor instance serves every call to cellEditor instead of a
             * new one per access.
             */
            private val cellEditorDelegate by lazy {
                object : MappingTypeTableCellEditor(entityPackageName, entityType) {
                    /**
                     * After the base update, a selection that is an AttrMappingType sets
                     * collectionType on the row's attribute. Nothing changes when the selection
                     * has another type or when the row has no column or attribute.
                     */
                    override fun updateJavaTypeValue() {
                        super.updateJavaTypeValue()
                        (comboBox.selectedItem as? AttrMappingType)?.let {
                            dbColumn?.attribute?.collectionType = it.toCollectionDatatype()
                        }
                    }

                    override fun getItems(selectedColumn: DbColumnTreeNode): List<AttrMappingType> {
                        // The base list is copied into a new mutable list, so the removals below
                        // never touch the list that super returned.
                        val items = super.getItems(selectedColumn).toMutableList()
                        // Which options are offered depends on the parent group of the row. Rows
                        // under any other parent get the full list.
                        when ((selectedColumn.parent as? ReverseEngineeringTreeNode)?.name) {
                            DbColumnsTable.COLUMNS_NODE_NAME -> {
                                // Plain columns may not be Single or any collection mapping.
                                items.removeIf { it == AttrMappingType.Single || it?.isCollection == true }
                            }
                            DbColumnsTable.REFERENCES_NODE_NAME -> {
                                // Reference rows may not be mapped as AggregateReference.
                                items.removeIf { it == AttrMappingType.AggregateReference }
                            }
                        }
                        // An empty result is possible if the base offered only the removed types.
                        return items
                    }
                }
            }

            /**
             * Every read hands back the same lazily built editor, so its combo box state persists
             * between accesses.
             */
            override val cellEditor: MappingTypeTableCellEditor
                get() = cellEditorDelegate
        }
    }
}
