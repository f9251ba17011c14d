/*
 * Asks the user to pick a database target type for each Java type that has no mapping yet, then
 * stores the choices in the project's migration config. createCenterPanel fills a three-column
 * table with one MappingType row per incoming type, with no target type and the NOTHING type
 * parameter. The target-type column edits through an auto-completing field fed with the database's
 * known types. doValidate keeps OK disabled while any row lacks a non-blank target type. commit
 * writes the rows into the DatabaseInfo for the database's main type, creating that entry if it is
 * absent.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.config.DatabaseInfo
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.config.MappingType
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.liquibase.LiquibaseDataTypeManager
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle.message
import com.telsaria.ampjpb.ui.settings.db.JavaTypeCellRender
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.JBColor
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBLabel
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.util.ui.table.ComboBoxTableCellEditor
import java.awt.Component
import java.awt.Dimension
import javax.swing.AbstractCellEditor
import javax.swing.Action
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.ListSelectionModel
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer

/**
 * types are the Java class names shown as rows. dbType selects both the completion list and the
 * config entry that is updated.
 */
class UnknownMappingTypesDialog(project: Project, val types: Collection<String>, val dbType: DbType) : HDialogWrapper(project) {

    /**
     * Rows are edited in place through each column's setValue, so the items read later by
     * doValidate and commit already carry the user's edits.
     */
    private val typesTable = TableView<MappingType>()

    init {
        isCtrlEnterCommitShortcut = true
        title = message("undefined.mapping.detected.title")
        okAction.putValue(Action.NAME, message("save.and.run.generation"))
        // init() builds the dialog panels, including createCenterPanel, so it comes after the
        // title and OK-label settings.
        init()
    }

    override fun createCenterPanel(): JComponent {
        val liquibaseDataTypeManager = LiquibaseDataTypeManager.getInstance(project)
        val sqlTypes = liquibaseDataTypeManager.getAllDbTargetTypes(dbType)
        typesTable.setModelAndUpdateColumns(
            ListTableModel<MappingType>(
                JavaTypeColumnInfo(),
                TargetTypeColumnInfo(project, sqlTypes),
                TypeParameterColumnInfo()
            )
        )
        with(typesTable) {
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
            autoResizeMode = JTable.AUTO_RESIZE_LAST_COLUMN
            preferredScrollableViewportSize = JBUI.size(200, -1)
            setRowHeight(JBUI.scale(32))
            // Each row starts with a null sqlType, so validation fails until every row is filled.
            // A type listed twice gives two rows, but commit stores only the first of them.
            listTableModel.setItems(this@UnknownMappingTypesDialog.types.map { javaType ->
                MappingType().apply {
                    javaClass = javaType
                    sqlType = null
                    sqlTypeParameter = MappingType.SqlTypeParameter.NOTHING
                }
            })
        }
        // Add, remove and move actions are disabled so the rows stay exactly the incoming types.
        val tableDecorator = ToolbarDecorator.createDecorator(typesTable)
            .disableAddAction()
            .disableUpDownActions()
            .disableRemoveAction()
            .createPanel()
        val panel = BorderLayoutPanel(10, 4).apply {
            addToTop(JBLabel(message("undefined.mapping.detected.description")))
            addToCenter(tableDecorator)
            preferredSize = Dimension(800, 300)
        }
        return panel
    }

    override fun getHelpId(): String? {
        return JpaHelpConstants.PluginDoc.customTypeMappings
    }

    /**
     * Returns an error for the first row whose target type is null or blank. An empty table yields
     * null and passes.
     */
    override fun doValidate(): ValidationInfo? {
        val mappingTypes = typesTable.listTableModel.items
        mappingTypes.forEach {
            if (it.sqlType.isNullOrBlank()) {
                return ValidationInfo(
                    message("target.type.is.empty", it.javaClass.orEmpty())
                )
            }
        }
        return null
    }

    override fun commit() {
        val mappingTypes = typesTable.listTableModel.items
        val migrationState = DatabaseMigrationConfig.getInstance(project).state
        // Mappings are grouped under the main type's id, so variants of one database share a
        // single DatabaseInfo.
        val dbTypeId = DbType.getMainType(dbType).id
        val databaseInfo = migrationState.databaseInfos.find {
            dbTypeId == it.dbmsId
        } ?: DatabaseInfo().apply {
            dbmsId = dbTypeId
            migrationState.databaseInfos.add(this)
        }
        // Only mappings whose Java class is not mapped yet are added
        mappingTypes.forEach {
            // The row object itself is trimmed and then stored by reference, so the saved value
            // has no surrounding spaces. A Java class that is already mapped keeps its existing
            // mapping, and the new row for it is dropped.
            it.sqlType = it.sqlType?.trim()
            val hasSameItem = databaseInfo.mappingTypes.any { mt -> mt.javaClass == it.javaClass }
            if (!hasSameItem) {
                databaseInfo.mappingTypes.add(it)
            }
        }

    }


    /**
     * Editable column whose combo box edits go straight to the row's sqlTypeParameter through
     * setValue.
     */
    class TypeParameterColumnInfo : ColumnInfo<MappingType, MappingType.SqlTypeParameter>("Type Parameter") {
        override fun valueOf(item: MappingType?): MappingType.SqlTypeParameter? {
            return item?.sqlTypeParameter
        }

        override fun isCellEditable(item: MappingType?): Boolean {
            return true
        }

        override fun setValue(item: MappingType?, value: MappingType.SqlTypeParameter?) {
            item?.sqlTypeParameter = value
        }

        override fun getEditor(item: MappingType?): TableCellEditor = ComboBoxTableCellEditor.INSTANCE
    }

    class TargetTypeColumnInfo(project: Project, dataTypes: Set<String>) : ColumnInfo<MappingType, String>("Target Type") {
        /**
         * One editor is created on first use and reused for every row.
         */
        private val cellEditor by lazy {
            TargetTypeCellEditor(
                project,
                dataTypes
            )
        }

        override fun valueOf(item: MappingType?): String? = item?.sqlType

        override fun isCellEditable(item: MappingType?) = true

        override fun setValue(item: MappingType?, value: String?) {
            item?.sqlType = value
        }

        override fun getEditor(item: MappingType?): TableCellEditor = cellEditor
    }

    /**
     * getTableCellEditorComponent loads the cell's current value, showing null as empty text.
     * getCellEditorValue returns the field's text, which the table passes to
     * TargetTypeColumnInfo.setValue. That text may be empty, and doValidate then rejects it.
     */
    class TargetTypeCellEditor(project: Project, dataTypes: Set<String>) : AbstractCellEditor(), TableCellEditor {
        private val sqlTypeField = TextFieldWithAutoCompletionWithPopupButton(project) {
            it.border = BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(JBColor.border()),
                BorderFactory.createEmptyBorder(4, 0, 0, 0)
            )
        }

        init {
            sqlTypeField.setAutoCompletionItems(dataTypes)
        }

        override fun getCellEditorValue(): Any {
            return (sqlTypeField.text)
        }

        override fun getTableCellEditorComponent(
            table: JTable?,
            value: Any?,
            isSelected: Boolean,
            row: Int,
            column: Int
        ): Component {
            sqlTypeField.text = value?.toString().orEmpty()
            return sqlTypeField
        }
    }

    /**
     * Read-only column, since ColumnInfo cells are not editable by default.
     */
    class JavaTypeColumnInfo : ColumnInfo<MappingType, String>("Attribute Type") {
        private val cellRenderer by lazy { JavaTypeCellRender() }

        override fun valueOf(item: MappingType?): String? {
            return item?.javaClass
        }

        override fun getRenderer(item: MappingType?): TableCellRenderer {
            return cellRenderer
        }

        /**
         * This sample string is used to size the column width, not as data.
         */
        override fun getPreferredStringValue(): String {
            return "com.example.demo.type.CustomHibernateType"
        }
    }
}
