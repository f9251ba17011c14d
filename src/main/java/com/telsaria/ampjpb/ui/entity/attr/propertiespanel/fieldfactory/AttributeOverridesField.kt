package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.model.AttributeOverride
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.entity.ComboBoxEditor
import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel
import com.telsaria.ampjpb.ui.propertyform.FormValueModel
import com.intellij.icons.AllIcons
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBTextField
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI
import javax.swing.JPanel
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC

/**
 * Swing panel holding an editable two-column table of attribute overrides for one attribute; the
 * table works on copies, and every table change writes a freshly built set back into valueModel.
 */
class AttributeOverridesField(
    private val valueModel: FormValueModel,
    val project: Project,
    entity: EntityModel,
    val panel: JpaAttributePropertiesPanel,
    val attributeItem: EntityAttributeBean,
    val field: JBTextField
) : StudioMigPanel(LC().insets("0px").fill().hideMode(3).noGrid()) {
    /**
     * Rows start as copies of the LinkedHashSet in valueModel, so editing a cell never changes the
     * objects valueModel holds; a value of any other type fails this cast with ClassCastException.
     */
    val model: JpbAbstractTableModel<AttributeOverride> = object : JpbAbstractTableModel<AttributeOverride>(
        (valueModel.value as LinkedHashSet<AttributeOverride>).map { it.copy() }
    ) {
        init {
            init()
        }

        // Column 0 is Name and column 1 is Column; the index 0 used by the combo editor and by
        // getUnusedValues relies on this order.
        override fun createColumnMetaInfo(): MutableList<ColumnMetaInfo<AttributeOverride, *>> {
            val result = mutableListOf<ColumnMetaInfo<AttributeOverride, *>>()
            result.add(EditableColumnMetaInfo("Name", AttributeOverride::name, { o, v -> o.name = v }, String::class.java))
            result.add(EditableColumnMetaInfo("Column", AttributeOverride::column, { o, v -> o.column = v }, String::class.java))
            return result
        }
    }
    /**
     * Created on first access, which is from decoratedTable during init; the panel is sized to
     * four rows, so at scale 1 it asks for 4 * 32 = 128 pixels.
     */
    val table: JBTable by lazy {
        JBTable(model).also {
            it.rowHeight = JBUI.scale(32)
            withMinimumHeight(it.rowHeight * 4)
            withPreferredHeight(it.rowHeight * 4)
        }
    }
    val decoratedTable: JPanel by lazy {
        // The name editor offers only attribute names that other rows have not taken yet, computed
        // fresh for the row being edited.
        table.columnModel.getColumn(0).cellEditor =
            ComboBoxEditor { row -> getUnusedValues(row) }
        ToolbarDecorator.createDecorator(table).also { decorator ->
            decorator.addExtraAction(AddActionsGroup(model, table, panel, attributeItem.item, field, project))
            decorator.setRemoveAction { _ ->
                val selectedRow = table.selectedRow
                // The open editor is dropped before the row goes, so it cannot commit a value into
                // a row that no longer exists.
                table.removeEditor()
                table.clearSelection()
                model.removeRow(selectedRow)
                // Selection stays at the same index, or moves up one when the last row was
                // removed: with 3 rows, removing row 2 leaves 2 rows and selects row 1; removing
                // row 0 selects the new row 0. Nothing is selected once the table is empty.
                if (model.data.isNotEmpty()) {
                    if (model.data.size > selectedRow) {
                        TableUtil.selectRows(table, intArrayOf(selectedRow))
                    } else {
                        TableUtil.selectRows(table, intArrayOf(selectedRow - 1))
                    }
                }
            }
            // Registered only when decoratedTable is built, so changes made before that do not
            // reach valueModel; after that, each change fires this listener.
            this.model.addTableModelListener {
                // New AttributeOverride objects are built, so valueModel and the table never share
                // row objects.
                valueModel.value = model.data.map { AttributeOverride(it.name, it.column) }.toCollection(LinkedHashSet())

                val allInheritedColumns = EntityDesignHelper.getInstance(project).fetchEmbeddedAttributes(entity)
                    .values
                    .map { it.attribute.column }
                // Attributes without a column are dropped here, while the inherited list keeps
                // every value as fetched.
                val allOriginalColumns = entity.allAttributes
                    .mapNotNull { it.column }
                val allColumns = allInheritedColumns + allOriginalColumns

                // One warning is shown for each row whose column already belongs to the entity or
                // its embedded attributes, and it repeats on every model change while the clash
                // remains.
                for (attributeOverride in model.data) {
                    if (allColumns.contains(attributeOverride.column)) {
                        HNotificationManager.getInstance(project).showNotification(
                            EntityResourceBundle.message("AttributePropertiesPanel.warning.caption"),
                            EntityResourceBundle.message("AttributeOverridesValidator.errorMessage", attributeOverride.column, entity.fqn),
                            NotificationType.WARNING,
                            true
                        )
                    }
                }
            }
            decorator.setToolbarPosition(ActionToolbarPosition.TOP)
        }.createPanel()!!
    }

    /**
     * Returns at most one entry, no matter how many rows have a blank column; a column of only
     * whitespace also counts as blank.
     */
    fun validateAll(): List<ValidationInfo> {
        val result = mutableListOf<ValidationInfo>()
        if (model.data.filter { it.column.isBlank() }.any()) {
            result.add(ValidationInfo("Attribute overrides have empty values"))
        }
        return result
    }

    fun setValue(attribute: EntityAttribute) {
        table.clearSelection()

        val type = attribute.type
        // Only an attribute with no type or with an embeddable entity type gets its overrides
        // loaded; for any other type the method returns and the table keeps its previous rows.
        if (type == null || (type is Entity && type.isEmbeddable)) {

        } else {
            return
        }

        // The attribute's overrides are copied so that table edits do not reach them directly.
        model.setData(attribute.attributeOverrides.mapNotNull { it.copy() }.toMutableList())
    }

    /**
     * Example: the type has attributes a, b and c, rows use a and b, and the edited row holds a; a
     * is kept as its own choice, so the result is {a, c}. A type that is not an Entity yields an
     * empty set.
     */
    private fun getUnusedValues(row: Int): Set<String> {
        val allAttributes: Set<String> =
            (attributeItem.type as? Entity)
                ?.allAttributes
                ?.map { it.name }
                ?.toSet()
                ?: emptySet()
        val usedItems = model.data.map { it.name }.toMutableSet()
        val selectedValue = table.getValueAt(row, 0)
        if (selectedValue is String) {
            usedItems.remove(selectedValue)
        }
        return allAttributes - usedItems
    }

    /**
     * Popup shown by the toolbar's add button; its entries are rebuilt each time the popup asks
     * for its children.
     */
    class AddActionsGroup(
        val model: JpbAbstractTableModel<AttributeOverride>,
        val table: JBTable,
        val panel: JpaAttributePropertiesPanel,
        val attribute: EntityAttribute,
        val field: JBTextField,
        val project: Project
    ) : ActionGroup() {
        init {
            with(templatePresentation) {
                icon = AllIcons.General.Add
                text = "Add"
            }
            isPopup = true
        }

        override fun getChildren(e: AnActionEvent?): Array<AnAction> {
            val group = mutableListOf<AnAction>()

            val allAttributes = (attribute.type as? Entity)?.allAttributes

            // Compares counts only: once the row count equals the number of attributes, plain Add
            // is hidden. When the type is not an Entity, Add is always offered.
            val hasAll = allAttributes != null && model.rowCount == allAttributes.size

            if (!hasAll) {
                group.add(AddNewAction(model, table))
            }
            group.add(AddAllAction(model, table, panel, attribute, field, project))

            return group.toTypedArray()
        }

        private class AddAllAction(
            val model: JpbAbstractTableModel<AttributeOverride>,
            val table: JBTable,
            val panel: JpaAttributePropertiesPanel,
            val attribute: EntityAttribute,
            val field: JBTextField,
            val project: Project
        ) : AnAction({ "Add all" }, AllIcons.General.Add) {
            override fun actionPerformed(e: AnActionEvent) {
                // Focus moves to the table first, and any open edit is committed before the rows
                // are replaced.
                table.requestFocus()
                // if editing is in progress, stop it
                table.cellEditor?.stopCellEditing()
                // remove
                model.setData(arrayOf())
                // Table and attribute are both emptied before the name check, so an empty name
                // leaves both with no overrides.
                attribute.attributeOverrides.clear()

                // fill in
                (attribute as EntityAttributeModel).name = field.text

                if (field.text.isEmpty()) {
                    HNotificationManager.getInstance(project).showNotification(
                        EntityResourceBundle.message("AttributePropertiesPanel.warning.caption"),
                        EntityResourceBundle.message("AttributeOverridesValidator.emptyName.errorMessage"),
                        NotificationType.WARNING,
                        true
                    )
                    return
                }

                // Each map entry becomes one override, key as name and value as column; the table
                // then gets copies, not the attribute's own objects.
                attribute.attributeOverrides.addAll(
                    panel.generateAttributeOverrides(attribute).map {
                        AttributeOverride(it.key, it.value)
                    }
                )
                model.setData(attribute.attributeOverrides.mapNotNull { it.copy() }.toMutableList())
            }
        }

        private class AddNewAction(val model: JpbAbstractTableModel<AttributeOverride>, val table: JBTable) :
            AnAction({ "Add" }, AllIcons.General.Add) {
            override fun actionPerformed(e: AnActionEvent) {
                // Read before the edit stops, so the insert point is the row the user had chosen.
                val selectedRow = table.selectedRow

                // if editing is in progress, stop it
                table.cellEditor?.stopCellEditing()

                // A new blank row goes right below the selection (selected row 1 puts it at 2);
                // with no selection (-1) it is appended and the last row is selected.
                if (selectedRow >= 0) {
                    model.addRow(selectedRow + 1, AttributeOverride("", ""))
                    TableUtil.selectRows(table, intArrayOf(selectedRow + 1))
                } else {
                    model.addRow(AttributeOverride("", ""))
                    TableUtil.selectRows(table, intArrayOf(model.data.size - 1))
                }
            }
        }
    }

    /**
     * Runs after the property initializers above, so model already exists when decoratedTable is
     * built here.
     */
    init {
        initMainPanel()
    }

    private fun initMainPanel() {
        // Clearing first means a repeated call replaces the table instead of adding a second copy.
        removeAll()
        add(decoratedTable, CC().spanX().growX().pushX())
        revalidate()
        repaint()
    }
}
