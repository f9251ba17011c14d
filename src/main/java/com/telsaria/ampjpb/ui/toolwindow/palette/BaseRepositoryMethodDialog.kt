/*
 * Provides the shared base for dialogs that build repository query methods. It sets up an editable
 * table of condition rows (operator, attribute path, condition, ignore-case) bound to
 * RepositoryAttribute objects, and a separate order-by table. The domain entity is looked up
 * lazily from domainEntityFqn, so that name must be set before the entity is first read. The inner
 * table reads the dialog's language, entity name, column metadata and attribute lookup back
 * through delegating overrides. Cell editors are attached in initAttributeTable, and the OK action
 * first stops any active table edit so the typed value reaches the model.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel.ColumnMetaInfo
import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel.EditableColumnMetaInfo
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.Part
import com.telsaria.ampjpb.msg.EntityResourceBundle.message
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanSearch
import com.telsaria.ampjpb.ui.EditableTable
import com.telsaria.ampjpb.ui.HEntityAttributeCellEditor
import com.telsaria.ampjpb.ui.toolwindow.palette.ConditionAttributeTable.ConditionCellRender
import com.telsaria.ampjpb.ui.toolwindow.palette.ConditionAttributeTable.ConditionsTableCellEditor
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryAttribute.OperatorType
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel.OrderBy
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel.OrderBy.OrderType
import com.telsaria.ampjpb.util.autocomplete.EntitySuggestionHelper
import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.Project
import com.intellij.ui.BooleanTableCellEditor
import com.intellij.ui.BooleanTableCellRenderer
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TableUtil
import com.intellij.util.ui.table.ComboBoxTableCellEditor
import java.awt.Component
import java.awt.event.ActionEvent
import java.util.function.BiConsumer
import javax.swing.JComboBox
import javax.swing.JTable
import javax.swing.ListSelectionModel

/**
 * The inner table instance is created while this base class is still constructing and holds a
 * reference back to the dialog, which is what the suppressed warning is about.
 */
@Suppress("LeakingThis")
abstract class BaseRepositoryMethodDialog(project: Project) : HDialogWrapper(project) {

    /**
     * Because it is built in the constructor, its delegating overrides can run before subclass
     * fields are assigned.
     */
    val attributeTable: MyConditionAttributeTable = MyConditionAttributeTable(project)
    /**
     * Looked up once on first access and then cached, including a null result. Setting or changing
     * domainEntityFqn after that first read does not refresh it.
     */
    val domainEntity: PojoBean? by lazy {
        PojoBeanSearch.getInstance(project).findPojoByQualifiedName(domainEntityFqn)
    }
    /**
     * The name cell editor reads this through a lambda, so it sees the value current at edit time
     * rather than at setup.
     */
    var domainEntityFqn = ""
    open var repositoryClassLanguage: Language? = null

    abstract val advancedDecoratorProperty: String

    /**
     * Both the name cell editor and the inner table consult this, so one override changes both.
     */
    protected open fun showAttributesRelatedEntities(): Boolean {
        return true
    }

    /**
     * The column indexes come from the companion constants and must match the order built in
     * createAttributeTableColumnMetaInfo.
     */
    open fun initAttributeTable() {
        attributeTable.selectionMode = ListSelectionModel.SINGLE_SELECTION
        val columnModel = attributeTable.columnModel
        val operatorColumn = columnModel.getColumn(ATTR_OPERATOR_COLUMN)
        val nameColumn = columnModel.getColumn(ATTR_NAME_COLUMN)
        val conditionColumn = columnModel.getColumn(ATTR_CONDITION_COLUMN)
        val ignoreCaseColumn = columnModel.getColumn(ATTR_IGNORE_CASE_COLUMN)
        operatorColumn.cellEditor = OperatorCellEditor()
        // After committing the new attribute, the editor recomputes which conditions fit the row's
        // attribute type. If the current condition no longer fits, it is replaced. This method
        // returns true whatever super.stopCellEditing returned.
        nameColumn.cellEditor = object : HEntityAttributeCellEditor(project, { domainEntityFqn }, showAttributesRelatedEntities()) {
            override fun stopCellEditing(): Boolean {
                super.stopCellEditing()
                val conditionAttributeTableHelper: ConditionAttributeTableHelper = ConditionAttributeTableHelper.getInstance(project)
                val row = row
                //если изменен аттрибут фильтрации, тип аттрибута может измениться
                //если так, то поправим тип условия
                val filteredConditions = conditionAttributeTableHelper.filterConditionsByAttrType(row, attributeTable.values) { domainEntity }
                val currentCondition = attributeTable.getValueAt(row, ATTR_CONDITION_COLUMN)
                if (!filteredConditions.contains(currentCondition)) {
                    // The replacement is the first allowed entry that is a simple-property keyword
                    // or null, in list order. If nothing matches, firstOrNull yields null and the
                    // condition cell is cleared.
                    val newCondition = filteredConditions
                            .firstOrNull { Part.Type.SIMPLE_PROPERTY.keywords.contains(it) || it == null }
                    attributeTable.setValueAt(newCondition, row, ATTR_CONDITION_COLUMN)
                }
                return true
            }
        }
        conditionColumn.cellEditor = ConditionsTableCellEditor(project) { domainEntity }
        ignoreCaseColumn.cellEditor = BooleanTableCellEditor()
        conditionColumn.cellRenderer = ConditionCellRender()
        ignoreCaseColumn.cellRenderer = BooleanTableCellRenderer()
        // These are preferred widths only. With AUTO_RESIZE_LAST_COLUMN, a resize is absorbed by
        // the last column, ignore-case.
        operatorColumn.preferredWidth = 40
        nameColumn.preferredWidth = 350
        conditionColumn.preferredWidth = 120
        ignoreCaseColumn.preferredWidth = 55
        attributeTable.autoResizeMode = JTable.AUTO_RESIZE_LAST_COLUMN
    }

    override fun createDefaultActions() {
        super.createDefaultActions()
        // This replaces the OK action that super created. Without stopCellEditing, a value still
        // in an open cell editor would not be written to its RepositoryAttribute before the dialog
        // closes.
        myOKAction = object : OkAction() {
            override fun doAction(e: ActionEvent) {
                TableUtil.stopEditing(attributeTable)
                super.doAction(e)
            }
        }
    }

    override fun getHelpId(): String {
        return JpaHelpConstants.PluginDoc.queriesMethodsGeneration
    }

    /**
     * Uses the runtime class name, so each subclass dialog keeps its own stored size and position.
     */
    override fun getDimensionServiceKey(): String {
        return javaClass.name
    }

    fun addRepositoryAttribute(attr: RepositoryAttribute) {
        attributeTable.addNewValue(attr)
    }

    /**
     * Returns null when the entity could not be resolved or the path is blank. Otherwise the path
     * is resolved against the entity by EntitySuggestionHelper.
     */
    private fun findTargetAttr(repositoryAttribute: RepositoryAttribute): EntityAttribute? {
        val attributePath = repositoryAttribute.attributeName
        return if (domainEntity == null || attributePath.isBlank())
            null
        else
            EntitySuggestionHelper.findAttributeByPath(domainEntity!!, attributePath)
    }

    /**
     * Fetched from the project's helper on every read; nothing is cached here.
     */
    val stringSpecificConditions: List<String?>
        get() {
            val conditionAttributeTableHelper: ConditionAttributeTableHelper = ConditionAttributeTableHelper
                    .getInstance(project)
            return conditionAttributeTableHelper.stringSpecificConditions
        }

    /**
     * Each override delegates to the enclosing dialog and reads it live, so later changes to
     * domainEntityFqn or repositoryClassLanguage are seen by the table.
     */
    inner class MyConditionAttributeTable(project: Project) : ConditionAttributeTable(project) {

        override val classLanguage: Language?
            get() {
                return repositoryClassLanguage
            }

        override fun findTargetAttr(repositoryAttribute: RepositoryAttribute): EntityAttribute? {
            return this@BaseRepositoryMethodDialog.findTargetAttr(repositoryAttribute)
        }

        override val entityFqn: String
            get() {
                return domainEntityFqn
            }

        override fun createColumnMetaInfo(): List<ColumnMetaInfo<RepositoryAttribute, *>> {
            return this@BaseRepositoryMethodDialog.createAttributeTableColumnMetaInfo()
        }

        override fun showAttributesRelatedEntities(): Boolean {
            return this@BaseRepositoryMethodDialog.showAttributesRelatedEntities()
        }
    }

    /**
     * Defines four columns in index order 0 to 3, matching the ATTR_* constants. Each column pairs
     * a header, a getter, a setter and a value class. The condition and ignore-case setters accept
     * null.
     */
    open fun createAttributeTableColumnMetaInfo(): List<ColumnMetaInfo<RepositoryAttribute, *>> {
        return listOf(
                EditableColumnMetaInfo(
                        message("operator"),
                        { it.operator },
                        BiConsumer { repositoryAttribute: RepositoryAttribute, operatorType: OperatorType -> repositoryAttribute.operator = operatorType },
                        OperatorType::class.java),
                EditableColumnMetaInfo(
                        message("attribute"),
                        { it.attributeName },
                        BiConsumer { repositoryAttribute: RepositoryAttribute, attribute: String -> repositoryAttribute.attributeName = attribute },
                        String::class.java),
                EditableColumnMetaInfo(
                        message("condition"),
                        { it.condition },
                        BiConsumer { repositoryAttribute: RepositoryAttribute, condition: String? -> repositoryAttribute.condition = condition },
                        String::class.java),
                EditableColumnMetaInfo(
                        message("ignoreCase"),
                        { repositoryAttribute: RepositoryAttribute -> repositoryAttribute.isIgnoreCase },
                        BiConsumer { repositoryAttribute: RepositoryAttribute, ignoreCase: Boolean? -> repositoryAttribute.isIgnoreCase = ignoreCase },
                        Boolean::class.javaPrimitiveType
                )
        )
    }

    /**
     * For row 0, the combo box keeps whatever items the superclass editor provides. For any later
     * row, its model is swapped on each call for a two-item And/Or list.
     */
    class OperatorCellEditor : ComboBoxTableCellEditor() {
        override fun getTableCellEditorComponent(table: JTable?, value: Any?, isSelected: Boolean, row: Int, column: Int): Component {
            val c = super.getTableCellEditorComponent(table, value, isSelected, row, column)
            // only rows after the first one can be joined with And/Or
            if (c is JComboBox<*> && row > 0) {
                (c as JComboBox<OperatorType>).model = CollectionComboBoxModel(listOf(OperatorType.And, OperatorType.Or))
            }
            return c
        }
    }

    /**
     * Holds OrderBy rows with two columns, attribute name and sort direction, each read and
     * written directly on the OrderBy object.
     */
    class OrderByTable(project: Project) : EditableTable<OrderBy>(true) {
        override fun createColumnMetaInfo(): List<ColumnMetaInfo<OrderBy, *>> {
            return listOf(
                    EditableColumnMetaInfo(
                            message("attribute"),
                            { it.attributeName },
                            BiConsumer { orderBy: OrderBy, attributeName: String -> orderBy.attributeName = attributeName },
                            String::class.java
                    ),
                    EditableColumnMetaInfo(
                            message("mapping.direction"),
                            { it.order },
                            BiConsumer { orderBy: OrderBy, order: OrderType? -> orderBy.order = order },
                            OrderType::class.java
                    )
            )
        }

        /**
         * After appending, it opens the editor on the new row's attribute cell and selects column
         * 0, so the user can type immediately. It returns the new row index.
         */
        override fun addNewValue(): Int {
            val row = super.addNewValue()
            this.editCellAt(row, 0)
            setColumnSelectionInterval(0, 0)
            return row
        }

        override fun getCaption(): String {
            return message("order.by.attributes")
        }

        /**
         * Every new row is a fresh default OrderBy; rowIdx is not used.
         */
        override fun newValue(rowIdx: Int): OrderBy {
            return OrderBy()
        }

        /**
         * When the table is empty, a clickable link with the add-row shortcut is shown. If the
         * table is disabled, clicking it shows a notification instead of adding a row.
         */
        init {
            emptyText.appendText(
                    message("add.order.by.attribute", addRowShortcutText),
                    SimpleTextAttributes.LINK_ATTRIBUTES
            ) {
                if (!isEnabled) {
                    HNotificationManager.getInstance(project)
                            .showNotification(message("sort.table.unavailable"))
                    return@appendText
                }
                addNewValue()
            }
        }
    }

    companion object {
        const val ATTR_OPERATOR_COLUMN = 0
        const val ATTR_NAME_COLUMN = 1
        const val ATTR_CONDITION_COLUMN = 2
        const val ATTR_IGNORE_CASE_COLUMN = 3
        /**
         * The getter runs on every read, so the text follows the current keymap instead of a value
         * fixed at class load.
         */
        val addRowShortcutText: String
            get() = KeymapUtil.getPreferredShortcutText(CommonShortcuts.getNewForDialogs().shortcuts)
    }
}
