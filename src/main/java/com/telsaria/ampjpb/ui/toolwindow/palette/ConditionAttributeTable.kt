/*
 * Provides an editable Swing table of query conditions, one RepositoryAttribute per row, plus the
 * renderer and combo-box editor for its condition column. Rows are added one at a time, which
 * starts editing the name cell. They can also be bulk-added from an attribute-browsing dialog,
 * whose selected tree paths become dotted attribute names. Cell editability depends on row
 * position and, for ignore-case, on whether the condition and the resolved attribute type concern
 * strings. Subclasses supply the class language, entity name and attribute lookup that row
 * defaults and the string check rely on.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.action.creation.repository.RepositoryConfigurable
import com.telsaria.ampjpb.action.creation.repository.RepositoryMethodConditionsProvider
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.Part
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.ui.BrowseAttributeDialog
import com.telsaria.ampjpb.ui.EditableTable
import com.intellij.icons.AllIcons
import com.intellij.lang.Language
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.PopupMenuListenerAdapter
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import java.awt.Component
import java.awt.event.ItemEvent
import java.awt.event.ItemListener
import javax.swing.DefaultCellEditor
import javax.swing.JComboBox
import javax.swing.JList
import javax.swing.JTable
import javax.swing.event.PopupMenuEvent

abstract class ConditionAttributeTable(
    val project: Project
) : EditableTable<RepositoryAttribute>(true) {

    init {
        // Clicking the link in the empty table runs addNewValue, so the first row is created and
        // its name cell opens for editing at once.
        emptyText.appendText(
            EntityResourceBundle.message("add.query.condition", BaseRepositoryMethodDialog.addRowShortcutText),
            SimpleTextAttributes.LINK_ATTRIBUTES
        ) {
            addNewValue()
        }
    }

    override fun isCellEditable(row: Int, column: Int): Boolean {
        // The first row has nothing before it to join with, so its operator stays as the NotSet
        // value newValue gives it.
        if (row == 0 && column == BaseRepositoryMethodDialog.ATTR_OPERATOR_COLUMN) {
            return false
        }
        if (column == BaseRepositoryMethodDialog.ATTR_IGNORE_CASE_COLUMN) {
            // Ignore-case only has meaning for string comparisons, so the cell unlocks per row
            // through isStringCondition.
            return isStringCondition(row)
        }
        return super.isCellEditable(row, column)
    }

    /**
     * Returns false for a missing row. Returns true without any lookup for string-only conditions.
     * For a condition outside the keywords of the listed part types it returns false. Only for
     * those keywords does the answer depend on the attribute's actual type.
     */
    private fun isStringCondition(rowIdx: Int): Boolean {
        val cond = values.getOrNull(rowIdx) ?: return false
        val condition = cond.condition
        if (condition in stringSpecificConditions) {
            return true
        }
        val instance = RepositoryMethodConditionsProvider.getInstance(project)
        val necessaryKeywords = instance.getNecessaryKeywords(
            //conditions for which it's significant whether attribute type is String
            null, Part.Type.SIMPLE_PROPERTY, Part.Type.NEGATING_SIMPLE_PROPERTY, Part.Type.IN, Part.Type.NOT_IN
        )
        if (condition !in necessaryKeywords) {
            return false
        }
        // The attribute is resolved inside nonBlocking and the caller waits for the result; a type
        // that is not a BasicDatatype, or an unresolved attribute, counts as not a string.
        return nonBlocking {
            val attributeType = findTargetAttr(cond)?.type as? Datatypes.BasicDatatype
            attributeType?.isString ?: false
        }.executeSynchronously()
    }

    private val stringSpecificConditions: List<String?>
        get() = ConditionAttributeTableHelper.getInstance(project).stringSpecificConditions

    override fun addNewValue(): Int {
        val rowIdx = super.addNewValue()
        // Opening the name editor and selecting that column lets the user type the attribute name
        // straight away.
        TableUtil.editCellAt(this, rowIdx, BaseRepositoryMethodDialog.ATTR_NAME_COLUMN)
        setColumnSelectionInterval(BaseRepositoryMethodDialog.ATTR_NAME_COLUMN, BaseRepositoryMethodDialog.ATTR_NAME_COLUMN)
        return rowIdx
    }

    override fun getCaption(): String {
        return EntityResourceBundle.message("query.conditions")
    }

    override fun newValue(rowIdx: Int): RepositoryAttribute {
        // The enabled equality condition types are stored as enum ordinals; the smallest one
        // decides the default shown condition.
        val equalityConditionsOrdinals =
            RepositoryConfigurable.getSetFromState(JpaPluginProjectConfig.getInstance(project).state.repositoryEqualityConditionTypes)
        val minOrdinal = equalityConditionsOrdinals.min()
        // For example, if the set holds only EQUALS's ordinal, the row starts with
        // EQUALS.toString(). Any minimum other than IS or EQUALS gives null, which the renderer
        // shows as "-".
        val visibleCondition = when (minOrdinal) {
            ProjectState.RepositoryConditionType.IS.ordinal -> ProjectState.RepositoryConditionType.IS.toString()
            ProjectState.RepositoryConditionType.EQUALS.ordinal -> ProjectState.RepositoryConditionType.EQUALS.toString()
            else -> null
        }
        // Rows after the first are joined with And. Java classes get NotSet nullability, while any
        // other language, or a null one, gets NotNull.
        return RepositoryAttribute(
            operator = if (rowIdx == 0) RepositoryAttribute.OperatorType.NotSet else RepositoryAttribute.OperatorType.And,
            condition = visibleCondition,
            nullability = if (classLanguage is JavaLanguage) BasicRepositoryAttribute.Nullability.NotSet else BasicRepositoryAttribute.Nullability.NotNull,
        )
    }

    abstract val classLanguage: Language?

    abstract fun findTargetAttr(repositoryAttribute: RepositoryAttribute): EntityAttribute?

    abstract val entityFqn: String?



    override fun createToolbarDecorator(): ToolbarDecorator {
        val bulkAddText = EntityResourceBundle.message("bulk.add")
        // Adds a bulk-add button next to the inherited ones; the comparator fixes the button order
        // as Add, bulk add, Remove, Up, Down.
        return super.createToolbarDecorator()
            .addExtraAction(object : AnAction(bulkAddText, null, AllIcons.Actions.AddList) {
                override fun getActionUpdateThread(): ActionUpdateThread {
                    return ActionUpdateThread.EDT
                }

                override fun actionPerformed(e: AnActionEvent) {
                    // The entity name is read through a supplier when the dialog asks for it, and
                    // a null name becomes an empty string.
                    val dialog = MyBrowseAttributeDialog(project, showAttributesRelatedEntities()) { entityFqn ?: "" }
                    if (!dialog.showAndGet()) {
                        return
                    }
                    // Each selected node's tree path is reduced to its attribute nodes and joined
                    // with dots, so a path root, owner, name gives "owner.name".
                    val attributePaths = dialog.tree.getSelectedNodes(BrowseAttributeDialog.AttributeNode::class.java, null)
                        .map { attributeNode ->
                            attributeNode.path
                                .filterIsInstance<BrowseAttributeDialog.AttributeNode>()
                                .joinToString(".") { it.name }
                        }
                    if (attributePaths.isNotEmpty()) {
                        addNewValues(attributePaths)
                    }
                }
            })
            .setButtonComparator("Add", bulkAddText, "Remove", "Up", "Down")
    }

    protected open fun showAttributesRelatedEntities(): Boolean = true

    /**
     * The selected row is read first and any running edit is stopped before rows are inserted, so
     * a pending edit is not applied to a shifted row.
     */
    private fun addNewValues(attributePaths: List<String>) {
        if (attributePaths.isEmpty()) {
            return
        }
        val selectedRow = selectedRow
        cellEditor?.stopCellEditing()
        // With row 2 selected and three paths, rows go to indices 3, 4 and 5 in selection order.
        // With no selection they are appended, and the current size is used as the index so an
        // empty table's first row gets NotSet.
        attributePaths.forEachIndexed { idx, attrPath ->
            if (selectedRow >= 0) {
                // add below currently selected row
                val rowIdx = selectedRow + 1 + idx
                myModel.addRow(rowIdx, newValue(rowIdx, attrPath))
            } else {
                myModel.addRow(newValue(myModel.data.size, attrPath))
            }
        }
    }

    /**
     * Builds the default row for that index, then sets the attribute name to the dotted path.
     */
    private fun newValue(rowIdx: Int, attrPath: String): RepositoryAttribute {
        return newValue(rowIdx).apply {
            attributeName = attrPath
        }
    }

    private class MyBrowseAttributeDialog(
        project: Project,
        showAttributesRelatedEntities: Boolean,
        entityFqnSupplier: () -> String
    ) : BrowseAttributeDialog(project, showAttributesRelatedEntities, entityFqnSupplier, true) {
        init {
            // Builds the dialog's content once construction is done, before the bulk-add action
            // calls showAndGet.
            init()
        }
    }

    companion object {
        /**
         * Sentinel entry appended to every condition combo list; the renderer and the item
         * listener recognise it by equality.
         */
        private const val CHANGE_SETTINGS_ITEM = "Change settings"
        /**
         * A null condition is shown as "-" with a greyed "is" hint. The settings sentinel is shown
         * as a link. Any other value is looked up under "condition.<value>", and the raw value is
         * used if no message exists.
         */
        fun customizeConditionCellRender(comp: SimpleColoredComponent, value: Any?) {
            when (value) {
                null -> {
                    comp.append("-")
                    comp.append(" (${EntityResourceBundle.message("condition.is")})", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
                CHANGE_SETTINGS_ITEM -> comp.append(EntityResourceBundle.message("changeSettings"), SimpleTextAttributes.LINK_ATTRIBUTES)
                else -> comp.append(value.toString().let { EntityResourceBundle.messageOrDefault("condition.$it", it)})
            }
        }
    }



    class ConditionCellRender : ColoredTableCellRenderer() {
        override fun customizeCellRenderer(
            table: JTable,
            value: Any?,
            selected: Boolean,
            hasFocus: Boolean,
            row: Int,
            column: Int
        ) {
            // Shares the combo's rendering so table cells and list items look the same.
            customizeConditionCellRender(this, value)
        }
    }

    /**
     * A single combo box is reused for every edit; getTableCellEditorComponent rebuilds its items
     * and listener each time.
     */
    class ConditionsTableCellEditor(
        val project: Project,
        private val domainEntitySupplier: () -> PojoBean?
    ) : DefaultCellEditor(JComboBox(CollectionComboBoxModel<String>(emptyList()))) {
        private val conditionAttributeTableHelper = ConditionAttributeTableHelper.getInstance(project)

        private val comboBox = component as JComboBox<String>

        private var itemListener: ItemListener? = null

        init {
            comboBox.renderer = object : ColoredListCellRenderer<Any>() {
                override fun customizeCellRenderer(
                    list: JList<*>,
                    value: Any?,
                    index: Int,
                    selected: Boolean,
                    hasFocus: Boolean
                ) {
                    customizeConditionCellRender(this, value)
                }
            }

            // Closing or cancelling the popup ends the edit.
            comboBox.addPopupMenuListener(object : PopupMenuListenerAdapter() {
                override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) {
                    cancelCellEditing()
                }

                override fun popupMenuCanceled(e: PopupMenuEvent) {
                    cancelCellEditing()
                }
            })
        }

        override fun getTableCellEditorComponent(
            table: JTable?,
            value: Any?,
            isSelected: Boolean,
            row: Int,
            column: Int
        ): Component {
            // Any table that is not a ConditionAttributeTable gives an empty row list to the
            // filter.
            val cond = (table as? ConditionAttributeTable)?.values ?: emptyList()
            // The filtered conditions for this row are copied into a mutable list so the settings
            // entry can be added last.
            val list = conditionAttributeTableHelper.filterConditionsByAttrType(row, cond, domainEntitySupplier).toMutableList()
            list.add(CHANGE_SETTINGS_ITEM)
            // The old listener is detached before the model and selection change, so setting the
            // initial selection cannot trigger it.
            itemListener?.let { comboBox.removeItemListener(it) }
            comboBox.model = CollectionComboBoxModel(
                list
            )
            // without a value, keep null selected if the list allows it, otherwise take the first item
            val selectedValue = value ?: if (list.contains(null)) {
                null
            } else {
                list.firstOrNull()
            }

            // Set before the new listener is attached, so selecting the starting value never opens
            // the settings dialog.
            comboBox.selectedItem = selectedValue
            // The listener from the previous call is removed above, so only one listener stays
            // attached to the shared combo box.
            itemListener = object : ItemListener {
                override fun itemStateChanged(e: ItemEvent) {
                    if (e.stateChange == ItemEvent.SELECTED) {
                        // After the settings dialog closes, the earlier value, or the first item,
                        // is selected again. That reselection fires another SELECTED event, but
                        // not for the sentinel, so the dialog does not reopen.
                        if (comboBox.selectedItem == CHANGE_SETTINGS_ITEM) {
                            ShowSettingsUtil.getInstance()
                                .showSettingsDialog(project, RepositoryConfigurable.DISPLAY_NAME)
                            // restore selected item
                            comboBox.selectedItem = value ?: list.firstOrNull()
                        }
                    }
                }
            }
            comboBox.addItemListener(itemListener)
            return comboBox
        }
    }
}
