/*
 * Shows entities as rows with a checkbox, a read-only entity name and an editable repository name,
 * one EntityRepositoryNode per entity. initColumns must run before searchFilter, since the filter
 * always rebuilds the rows from the full list it stores. Selection and repository names are
 * written straight into the nodes, so getSelectedNodes reads them back after apply has committed
 * any open edit.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.PojoBean
import com.intellij.ui.components.JBTextField
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import javax.swing.DefaultCellEditor
import javax.swing.JTable
import javax.swing.table.TableCellEditor

class RepositoriesTable : TableView<EntityRepositoryNode>() {

    /**
     * Full, unfiltered node list from initColumns; filtering never shrinks it, so cleared search
     * text restores every row.
     */
    private lateinit var defaultItems: List<EntityRepositoryNode>

    init {
        val infos = arrayOf(SelectedColumnInfo(), EntityNameInfo(), RepositoryNameInfo())
        setModelAndUpdateColumns(ListTableModel<EntityRepositoryNode>(*infos))
        visibleRowCount = 5
    }

    fun initColumns(entities: List<PojoBean>) {
        val entityRepositoryNodes = entities.map {
            EntityRepositoryNode(it)
        }
        listTableModel.addRows(entityRepositoryNodes)
        defaultItems = entityRepositoryNodes
    }

    fun getSelectedNodes() : List<EntityRepositoryNode> {
        return listTableModel.items.filter { it.isSelected }
    }

    fun changeAllSelection(selected: Boolean) {
        listTableModel.items.forEach { it.isSelected = selected }
        // Nodes are changed directly without firing model events, so the table is refreshed to
        // redraw the checkboxes.
        updateUI()
    }

    // True when at least one node's selection differs from the given state
    fun isAllSelectionState(selected: Boolean): Boolean {
        // For example, with nodes selected [true, false], passing true returns true.
        return listTableModel.items.any { it.isSelected != selected }
    }

    // Moves selected nodes to the top
    fun reorder() {
        with(listTableModel) {
            // sortedBy is stable and false sorts before true, so [A unselected, B selected, C
            // selected] becomes [B, C, A].
            items = this@RepositoriesTable.items.sortedBy { !(it.isSelected) }

        }
    }

    fun selectItem(entity: PojoBean?): EntityRepositoryNode? {
        if (entity == null) {
            return null
        }
        // Matches by entity equality within the rows currently shown, so a node hidden by the
        // filter returns null.
        val node = items.find { it.entity == entity } ?: return null
        node.isSelected = true
        return node
    }

    fun searchFilter(text: String?) {
        with(listTableModel) {
            // A null or blank text keeps every node; otherwise the match is a case-insensitive
            // substring of the entity name.
            items = defaultItems.filter { childNode ->
                text.isNullOrBlank() || childNode.entityName.contains(text, true)
            }
        }
    }

    fun apply() {
        // Commits any cell edit still open into its node, so a repository name still being typed
        // is kept.
        editingStopped(null)
    }

    class SelectedColumnInfo : ColumnInfo<EntityRepositoryNode, Boolean>("") {

        override fun valueOf(item: EntityRepositoryNode?): Boolean? {
            return item?.isSelected
        }

        override fun isCellEditable(item: EntityRepositoryNode?): Boolean {
            return true
        }

        override fun setValue(item: EntityRepositoryNode?, value: Boolean) {
            item?.isSelected = value
        }

        override fun getColumnClass(): Class<*> {
            // A Boolean column class makes JTable draw and edit the cell as a checkbox.
            return Boolean::class.javaObjectType
        }

        override fun getWidth(table: JTable?): Int {
            return 30
        }
    }

    class EntityNameInfo : ColumnInfo<EntityRepositoryNode, String>(EntityResourceBundle.message("RepositoryCreationDialog.bulkCreation.entity")) {

        override fun valueOf(item: EntityRepositoryNode?): String? {
            return item?.entityName
        }

        override fun isCellEditable(item: EntityRepositoryNode?): Boolean {
            return false
        }

    }

    class RepositoryNameInfo : ColumnInfo<EntityRepositoryNode, String>(EntityResourceBundle.message("RepositoryCreationDialog.bulkCreation.repository")) {

        private val cellEditor by lazy {
            DefaultCellEditor(JBTextField()).apply {
                // One click on a repository name cell opens the shared text editor.
                clickCountToStart = 1
            }
        }

        override fun valueOf(item: EntityRepositoryNode?): String? {
            return item?.repositoryName
        }

        override fun isCellEditable(item: EntityRepositoryNode?): Boolean {
            return true
        }

        override fun setValue(item: EntityRepositoryNode?, value: String) {
            item?.repositoryName = value
        }

        override fun getEditor(item: EntityRepositoryNode?): TableCellEditor {
            return cellEditor
        }
    }

}
