/*
 * Lets the user pick which of the given mapping types to save into the project's
 * reverse-engineering settings for one database type. The user can edit each row's SQL type and
 * Java type before saving. Each type is wrapped in a MappingTypeNode and shown in a three-column
 * table. The column setters write straight into the shared ReMappingType objects, so edits change
 * the caller's list items immediately. doValidate requires at least one checked row with both
 * types filled in, and commit merges the checked rows into the ReDatabaseInfo whose dbmsId equals
 * dbTypeId.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.config.ReDatabaseInfo
import com.telsaria.ampjpb.config.ReMappingType
import com.telsaria.ampjpb.config.ReverseEngineeringConfig
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.ui.settings.db.JavaTypeCellRender
import com.telsaria.ampjpb.ui.settings.db.TypeVisibilityChecker
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaCodeFragmentFactory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiTypeCodeFragment
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.EditorComboBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Component
import java.awt.Dimension
import javax.swing.AbstractCellEditor
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.ListSelectionModel
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer

class SaveMappingTypeDialog(project: Project,
                            val types: List<ReMappingType>,
                            private val dbTypeId: String)
    : HDialogWrapper(project) {

    private val typesTable = TableView<MappingTypeNode>()

    init {
        isCtrlEnterCommitShortcut = true

        title = LiquibaseResourceBundle.message("save.mapping")
        okAction.putValue(Action.NAME, LiquibaseResourceBundle.message("save"))
        init()
    }

    override fun createCenterPanel(): JComponent {
        val columns = arrayOf<ColumnInfo<*, *>>(
                SelectedColumnInfo(),
                DbTypeColumnInfo(),
                ModelTypeColumnInfo(project))
        typesTable.setModelAndUpdateColumns(ListTableModel<MappingTypeNode>(*columns))
        typesTable.selectionMode = ListSelectionModel.SINGLE_SELECTION
        typesTable.preferredScrollableViewportSize = JBUI.size(200, -1)
        typesTable.setRowHeight(JBUI.scale(32))

        // Every row starts unchecked, so the user must opt in; saving with nothing checked fails
        // validation.
        typesTable.listTableModel.items = types.map {
            MappingTypeNode(it).apply {
                isSelected = false
            }
        }

        val scrollPane = JBScrollPane(typesTable)

        return BorderLayoutPanel(10, 4).apply {
            addToTop(JBLabel(LiquibaseResourceBundle.message("save.mapping.description")))
            addToCenter(scrollPane)

            preferredSize = Dimension(600, 300)
        }
    }

    override fun doValidate(): ValidationInfo? {
        val mappingTypes = typesTable.listTableModel.items

        if (mappingTypes.none(MappingTypeNode::isSelected))
            return ValidationInfo(LiquibaseResourceBundle.message("select.mapping.type"))

        // Stops at the first checked row with a blank type, where blank means null, empty or
        // whitespace only. Example: a checked row with sqlType "  " and javaClass java.lang.Long
        // gives the empty-target-type message naming java.lang.Long. If the other type is also
        // null, an empty string is passed instead.
        for (mappingType in mappingTypes) {
            if (!mappingType.isSelected) {
                continue
            }

            if (mappingType.mappingType.sqlType.isNullOrBlank()) {
                return ValidationInfo(LiquibaseResourceBundle.message("target.type.is.empty", mappingType.mappingType.javaClass ?: ""))
            }

            if (mappingType.mappingType.javaClass.isNullOrBlank()) {
                return ValidationInfo(LiquibaseResourceBundle.message("attribute.type.is.empty", mappingType.mappingType.sqlType ?: ""))
            }
        }

        return null
    }

    override fun commit() {
        val mappingTypesNodes = typesTable.listTableModel.items

        val databaseMigrationState = ReverseEngineeringConfig.getInstance(project).state

        // Looks up the entry for this database type by dbmsId. If there is none, a new
        // ReDatabaseInfo is created and added to the config state before the merge, so it is added
        // even if no mapping ends up in it.
        var databaseInfo = databaseMigrationState.databaseInfos
                .firstOrNull { dbTypeId == it.dbmsId }
        if (databaseInfo == null) {
            databaseInfo = ReDatabaseInfo().apply {
                dbmsId = dbTypeId
            }

            databaseMigrationState.databaseInfos.add(databaseInfo)
        }

        for (mappingTypesNode in mappingTypesNodes) {
            if (!mappingTypesNode.isSelected)
                continue

            // Duplicates are judged by javaClass alone. A row whose Java type is already mapped is
            // skipped even if its SQL type differs. Of two checked rows with the same Java type,
            // only the first is added, because the check runs against the growing list. The
            // ReMappingType object itself is added, not a copy.
            if (databaseInfo.mappingTypes.none { it.javaClass == mappingTypesNode.mappingType.javaClass }) {
                databaseInfo.mappingTypes.add(mappingTypesNode.mappingType)
            }
        }
    }

    /**
     * isSelected is a separate field of its own and is not the checked state inherited from
     * CheckedTreeNode.
     */
    class MappingTypeNode(val mappingType: ReMappingType) : CheckedTreeNode() {
        var isSelected: Boolean = false
    }

    class SelectedColumnInfo : ColumnInfo<MappingTypeNode, Boolean>("") {
        override fun valueOf(item: MappingTypeNode?): Boolean? = item?.isSelected
        override fun isCellEditable(item: MappingTypeNode?): Boolean = true
        override fun setValue(item: MappingTypeNode?, value: Boolean) {
            item?.isSelected = value
        }

        /**
         * A Boolean column class makes JTable render and edit the cell as a checkbox; the header
         * is empty and the width is fixed at 30.
         */
        override fun getColumnClass(): Class<*> = Boolean::class.javaObjectType
        override fun getWidth(table: JTable?): Int = 30
    }

    class DbTypeColumnInfo :
            ColumnInfo<MappingTypeNode, String>(SettingsResourceBundle.message("target.type")) {
        override fun valueOf(item: MappingTypeNode): String? = item.mappingType.sqlType
        override fun isCellEditable(item: MappingTypeNode): Boolean = true
        /**
         * The value is written into the shared ReMappingType at once, so the edit stays even if
         * the dialog is cancelled.
         */
        override fun setValue(item: MappingTypeNode, value: String?) {
            item.mappingType.sqlType = value
        }
    }

    class ModelTypeColumnInfo(project: Project) :
            ColumnInfo<MappingTypeNode, String>(SettingsResourceBundle.message("java.type")) {
        /**
         * Lazy single instances shared by every row of this column; the editor, and with it its
         * code fragment and document, is only built on first use.
         */
        private val cellRenderer by lazy {
            JavaTypeCellRender()
        }
        private val cellEditor by lazy {
            ModelTypeCellEditor(project)
        }

        override fun isCellEditable(item: MappingTypeNode): Boolean = true
        override fun setValue(item: MappingTypeNode, value: String?) {
            item.mappingType.javaClass = value
        }

        override fun valueOf(item: MappingTypeNode): String? = item.mappingType.javaClass

        override fun getRenderer(item: MappingTypeNode): TableCellRenderer {
            return cellRenderer
        }

        override fun getEditor(item: MappingTypeNode): TableCellEditor {
            return cellEditor
        }
    }

    class ModelTypeCellEditor(project: Project) : AbstractCellEditor(), TableCellEditor {
        /**
         * The combo box edits the document of a Java type code fragment, so its text is treated as
         * a Java type, with TypeVisibilityChecker set as the fragment's visibility checker.
         */
        private var typeCodeFragment: PsiTypeCodeFragment = JavaCodeFragmentFactory.getInstance(project).createTypeCodeFragment("", null, true, 1)
                .apply {
                    setVisibilityChecker(TypeVisibilityChecker())
                }
        private val documentManager: PsiDocumentManager = PsiDocumentManager.getInstance(project)
        /**
         * Fetched under a read action and asserted non-null; construction throws if the fragment
         * has no document.
         */
        private val document: Document = ReadAction.compute<Document, Exception> { documentManager.getDocument(typeCodeFragment)!! }
        private var modelTypeField: EditorComboBox = EditorComboBox(document, project, JavaFileType.INSTANCE)
                .apply {
                    // The history offers the fully qualified names of the non-primitive basic
                    // datatypes only.
                    val historyList = Datatypes.BasicDatatype.values()
                            .filter { !it.isPrimitive }
                            .map { it.fqn }
                            .toMutableList()

                    setHistory(historyList.toTypedArray())
                }

        /**
         * Returns the typed text unchanged; a blank entry is only caught later by doValidate.
         */
        override fun getCellEditorValue(): Any {
            return modelTypeField.text
        }

        override fun getTableCellEditorComponent(table: JTable?, value: Any?, isSelected: Boolean, row: Int, column: Int): Component {
            // The one combo box is shared by every row, so it is reloaded with the row's value
            // each time; null becomes empty text.
            modelTypeField.text = value?.toString() ?: ""

            return modelTypeField
        }
    }
}
