/*
 * Adapts a TerraformResourceComboBox, built from a view model's configuration and file name, as a
 * table cell editor that starts on one click. The add methods forward item sources to the combo
 * box and return the editor, so calls can be chained. The value handed back to the table is the
 * reference inside the selected item.
 */
package com.telsaria.ampintellij.terraform.util.ui

import com.telsaria.ampintellij.terraform.resources.TerraformResourceKind
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder

import java.awt.Component
import java.awt.event.ActionListener

import javax.swing.DefaultCellEditor
import javax.swing.JComboBox
import javax.swing.JTable

class TerraformResourceComboBoxCellEditor(
        project: Project,
        viewModel: TerraformResourceConfigurableViewModel
) : DefaultCellEditor(TerraformResourceComboBox(project, viewModel.tfConfiguration, viewModel.fileName)) {

    init {
        clickCountToStart = 1
    }

    private val comboBox: TerraformResourceComboBox
        get() = editorComponent as TerraformResourceComboBox

    /**
     * Resources and data sources are both offered by default; note that resourceKinds precedes
     * idExpr in the forwarded call.
     */
    fun addResourceType(providerId: String, type: String, idExpr: String,
                        resourceKinds: List<TerraformResourceKind> = listOf(TerraformResourceKind.RESOURCE, TerraformResourceKind.DATA),
                        excludeActions: Boolean = false, userDataProvider: UserDataHolder.() -> Unit = { }
    ): TerraformResourceComboBoxCellEditor {
        comboBox.addResourceType(providerId, type, resourceKinds, idExpr, excludeActions, userDataProvider)
        return this
    }

    fun addVariables(typeExpr: String, defaultSensitive: Boolean? = null, nameProvider: (() -> String?)? = null): TerraformResourceComboBoxCellEditor {
        comboBox.addVariables(typeExpr, defaultSensitive, nameProvider)
        return this
    }


    fun addEmptyItem(emptyText: String): TerraformResourceComboBoxCellEditor {
        comboBox.addEmptyItem(emptyText)
        return this
    }

    override fun stopCellEditing(): Boolean {
        val comboBox = editorComponent as JComboBox<*>
        // The delegate listener is detached while the superclass stops editing, so an action event
        // fired by the combo box meanwhile cannot call stopCellEditing again; it is reattached so
        // later selections still commit.
        comboBox.removeActionListener(delegate as ActionListener)
        val result = super.stopCellEditing()
        comboBox.addActionListener(delegate as ActionListener)
        return result
    }

    override fun getTableCellEditorComponent(table: JTable?, value: Any?, isSelected: Boolean, row: Int, column: Int): Component {
        val tableCellEditorComponent = super.getTableCellEditorComponent(table, value, isSelected, row, column)
        val comboBox = tableCellEditorComponent as JComboBox<*>
        // The combo box is drawn without its own border inside the table cell.
        comboBox.border = null
        return comboBox
    }

    override fun getCellEditorValue(): Any? {
        // Only a Ref item yields a value, its ref; any other item or no selection gives null.
        return (super.getCellEditorValue() as? TerraformResourceComboBox.Item.Ref)?.ref
    }

}
