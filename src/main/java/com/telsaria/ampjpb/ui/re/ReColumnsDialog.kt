/*
 * Lets the user pick a database connection and a table, shows that table's columns as a tree
 * table, and on OK turns the listed columns into attributes on an existing entity class.
 * createCenterPanel builds the column table and attaches a listener, so every table change either
 * rebuilds the column nodes or clears them. It then preselects a connection and table from the
 * entity's schema and table name. Validation passes each column node through the
 * reverse-engineering helper. commit converts the nodes to attribute models, creates datatype
 * objects in one write command and writes the attributes in a second.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.re.JpaReverseEngineeringHelper
import com.telsaria.ampjpb.ui.settings.re.ReverseEngineeringConfigurable
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ex.ApplicationEx
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Dimension
import java.util.Collections
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath
import liquibase.structure.core.Relation

/**
 * When toInitialize is false, init() is not called, so no panels are built here; the same flag is
 * also passed to SelectColumnsOfTablePanel.
 */
open class ReColumnsDialog(
        project: Project,
        entityClass: PsiClass,
        toInitialize: Boolean = true,
) : HDialogWrapper(project) {
    private val entityWriter = EntityWriter.getInstance(entityClass)
    private val reverseEngineeringHelper = JpaReverseEngineeringHelper.getInstance(project)
    /**
     * Assigned only in createCenterPanel, so reading it before the center panel exists throws.
     */
    internal lateinit var dbColumnsTable: DbColumnsTable
    val entity: EntityPsi = EntityPsi.getInstance(entityClass)
    protected val selectTablePanel = SelectColumnsOfTablePanel(project, entity, toInitialize)
    private val relatedAttributeManager = ReRelatedAttributeManager(project, entity)

    init {
        title = EntityResourceBundle.message("entity.attribute.from.db")
        if (toInitialize) {
            init()
        }
    }

    protected override fun createCenterPanel(): JComponent {
        val project = project
        val packageName = entity.packageName
        // The entity must be backed by a PSI class; a null class throws here.
        val psiClass: PsiClass = entity.psiClass!!
        dbColumnsTable = DbColumnsTable(project, packageName, psiClass)
        initDbPropertiesAndTable()
        // Runs whenever the selected table changes: with both a table and a connection type it
        // rebuilds the column nodes, otherwise it empties the column table.
        selectTablePanel.tableActionListener = object : DbTablesLoaderPanel.TableActionListener {
            override fun actionPerformed(table: Relation?) {
                val dbProperties = selectTablePanel.selectedDbProperties
                val dbType = dbProperties?.type
                if (table != null && dbType != null) {
                    initTreeTable(table, dbType)
                } else {
                    dbColumnsTable.clearAllNodes()
                }
            }
        }
        initTableValue()

        // The built-in add, remove and up/down actions are disabled; the two extra buttons shift
        // the selected node by -1 or +1 among its siblings.
        val tableDecorator = ToolbarDecorator.createDecorator(this.dbColumnsTable)
                .disableAddAction()
                .disableUpDownActions()
                .disableRemoveAction()
                .addExtraAction(MoveActionButton(dbColumnsTable, "Move Up", AllIcons.General.ArrowUp) { it - 1 })
                .addExtraAction(MoveActionButton(dbColumnsTable, "Move Down", AllIcons.General.ArrowDown) { it + 1 })
                .createPanel()

        dbColumnsTable.expandNode(dbColumnsTable.columnsNode as DefaultMutableTreeNode)
        dbColumnsTable.updateColumnSizes()

        val panel = BorderLayoutPanel(10, 4)
        panel.addToTop(selectTablePanel)
        panel.addToCenter(tableDecorator)
        panel.preferredSize = Dimension(PREFERRED_WIDTH, 400)
        return panel
    }

    protected open fun initDbPropertiesAndTable() {
        selectTablePanel.initFieldValues(null, null)
    }

    /**
     * initializing from [EntityPsi]
     */
    protected open fun initTableValue() {
        // With no connection selected, nothing is preselected.
        val dbProperties = selectTablePanel.selectedDbProperties ?: return

        val entityDbSchema = entity.schema
        // If the entity names a schema that differs from the connection's current schema, an RDBMS
        // data store with the same parameterless URL and that schema is selected instead. For
        // example, entity schema "sales" on a connection set to "public" switches to a "sales"
        // store for the same URL if one exists; otherwise the selection stays as it is.
        if (!entityDbSchema.isNullOrBlank()
                && dbProperties.currentSchema != entityDbSchema) {

            val selectedDbUrlWithoutParams = dbProperties.urlWithoutParams
            val dataStoreLoader = DataSourceLoader.getInstance(project)
            val toSelectDataStore = dataStoreLoader.customDataStores
                    .filterIsInstance<AbstractRdbmsStore>()
                    .firstOrNull {
                        val schemaProperties = it.dbProperties
                        schemaProperties.currentSchema == entityDbSchema
                                && schemaProperties.urlWithoutParams == selectedDbUrlWithoutParams
                    }

            if (toSelectDataStore != null) {
                selectTablePanel.dbConnectionsField.selectByDataSourceId(toSelectDataStore.id)
            }
        }

        // A blank or missing table name leaves the table unselected.
        val tableName = entity.table
        if (!tableName.isNullOrBlank()) {
            selectTablePanel.selectTableByName(tableName)
        }
    }

    /**
     * Builds nodes for the table's columns using the entity, the database type and every relation
     * in the loaded snapshot (JPA entity type), then replaces the table content with them.
     */
    internal fun initTreeTable(table: Relation, dbType: DbType) {
        val project = project
        val reColumnsTreeHelper = ReColumnsTreeHelper.getInstance(project)
        val columnNodesStore = reColumnsTreeHelper.createDbColumnNodes(table, entity,
                dbType, selectTablePanel.dbSnapshotModel.relations, entityType = DomainEntityType.JPA)
        dbColumnsTable.initDbColumns(columnNodesStore)
    }

    /**
     * Focus goes to the first step still missing: connection, then table, then the columns.
     */
    override fun getPreferredFocusedComponent(): JComponent? {
        if (selectTablePanel.selectedDbProperties == null) {
            return selectTablePanel.dbConnectionsField
        } else if (selectTablePanel.selectedTable == null) {
            return selectTablePanel.tablesField
        } else {
            return dbColumnsTable
        }
    }

    override fun doValidateAll(): MutableList<ValidationInfo> {
        val result = super.doValidateAll().toMutableList()
        result += selectTablePanel.validateAll()

        val dbColumns = dbColumnsTable.dbColumns
        // do not collect the exist attribute names, from the entity
        // they will be calculated as unique when creating
        val existAttrNames = linkedSetOf<String?>()
        // The same set is passed for every column node, so each node is validated against one
        // shared collection.
        dbColumns.forEach {
            result += reverseEngineeringHelper.validateDbColumnNode(it, existAttrNames)
        }
        return result
    }

    override fun commit() {
        // Attribute models are computed before the write action starts.
        val toCreateAttrs = processSelectedAttributes()

        val entityClass = entity.psiClass!!
        val application = ApplicationManager.getApplication()
        // The datatype objects and the attributes are written only when the application is an
        // ApplicationEx. The datatype objects are created first, in a command with global undo,
        // and the attributes are added afterwards in a separate command.
        if (application is ApplicationEx) {
            application.runWriteActionWithCancellableProgressInDispatchThread(
                    "Create entity attributes...", project, selectTablePanel) {
                WriteCommandAction.writeCommandAction(project)
                        .withName("Create Datatype Objects")
                        .withGlobalUndo()
                        .run<RuntimeException> {
                            val dataSource = selectTablePanel.dbConnectionsField.getSelectedDataSource()
                            // A selected data source that is not a CustomDataStore is passed as
                            // null.
                            reverseEngineeringHelper.createNewDatatypeObjects(
                                    toCreateAttrs, entityClass, dataSource as? CustomDataStore, relatedAttributeManager)
                        }

                WriteCommandAction.writeCommandAction(project)
                        .withName("Create Entity Attributes")
                        .run<RuntimeException> {
                            val sortedAttributes = toCreateAttrs.sortedBy { it.isTodoComment }
                            entityWriter.addAttributes(entity.model as Entity, entityClass, sortedAttributes)
                        }
            }
        }
        // Settings are saved even when no write took place.
        selectTablePanel.saveSettings()
    }

    /**
     * The database type is null when no connection is selected.
     */
    private fun processSelectedAttributes(): List<EntityAttributeModel> {
        val dbColumnNodes = dbColumnsTable.dbColumns
        return reverseEngineeringHelper.convertColumnNodesToAttributes(dbColumnNodes, entity,
                selectTablePanel.selectedDbProperties?.type)

    }

    override fun getConfigurableName(): String {
        return ReverseEngineeringConfigurable.DISPLAY_NAME
    }

    override fun getHelpId(): String? {
        return JpaHelpConstants.PluginDoc.addingAttributesToExistingEntities
    }

    override fun getDimensionServiceKey(): String? {
        return "ReColumnsDialog"
    }


    /**
     * operation maps a node's current index to its target index, for example { it - 1 } for moving
     * up.
     */
    class MoveActionButton(
            val table: DbColumnsTable,
            text: String,
            icon: Icon,
            val operation: (Int) -> Int) :
            AnAction(text, text, icon) {
        override fun actionPerformed(e: AnActionEvent) {
            val selectedRow = table.selectedRow
            if (selectedRow < 0) return
            val selectedDbColumnNode = table.getDbColumn(selectedRow) ?: return
            val parentNode = selectedDbColumnNode.parent as? DefaultMutableTreeNode ?: return
            // The move uses the node's index among its parent's children, not the table row.
            val selectedIdxInParent = Collections.list(parentNode.children()).indexOf(selectedDbColumnNode)
            val newIdx = operation(selectedIdxInParent)

            // Out-of-range targets are ignored; for example, Move Up on a first child gives -1 and
            // nothing moves.
            if (newIdx >= 0 && newIdx < parentNode.childCount) {
                // Cell editing is ended before the node is removed and reinserted under the same
                // parent.
                TableUtil.stopEditing(table)
                val treeTableModel = table.treeTableModel
                treeTableModel.removeNodeFromParent(selectedDbColumnNode)
                treeTableModel.insertNodeInto(selectedDbColumnNode, parentNode, newIdx)
                // The moved node is selected again at its new position.
                table.tree.selectionPath = TreePath(selectedDbColumnNode.path)
            }
        }

        override fun update(e: AnActionEvent) {
            e.presentation.isEnabled = isActionEnabled()
            e.presentation.isVisible = true
        }

        /**
         * update reads the table selection, so it runs on the EDT.
         */
        override fun getActionUpdateThread(): ActionUpdateThread {
            return ActionUpdateThread.EDT
        }

        /**
         * Enablement is based on row indexes rather than child indexes. With row 3 selected, Move
         * Down checks row 4: both rows must be enabled and must have the same parent. A missing
         * row at the target disables the action.
         */
        private fun isActionEnabled(): Boolean {
            val selectedRow = table.selectedRow
            if (selectedRow < 0) return false

            val selectedDbColumn = table.getDbColumn(selectedRow)
            if (selectedDbColumn == null || !selectedDbColumn.isEnabled) return false

            val replacedNode = table.getDbColumn(operation(selectedRow)) ?: return false
            return replacedNode.isEnabled && replacedNode.parent == selectedDbColumn.parent
        }
    }

    companion object {
        const val KOTLIN_ENUM_TEMPLATE = "Kotlin Enum"

        /**
         * Preferred panel width in pixels; the height is fixed at 400 in createCenterPanel.
         */
        const val PREFERRED_WIDTH = 1000
    }
}
