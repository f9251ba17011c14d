/*
 * A Find named query dialog that adds a distinct checkbox and an order-by table to the advanced
 * panel. createAdvancedPanel sets up the table's editors and then calls initAdvancedForm, which
 * puts the distinct checkbox ahead of the inherited fields. commitRepositoryMethod runs inside
 * buildRepositoryMethod, so the order-by rows reach the name preview, validation and the final
 * result.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.HEntityAttributeCellEditor
import com.telsaria.ampjpb.ui.toolwindow.palette.BaseRepositoryMethodDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.intellij.openapi.project.Project
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.util.ui.table.ComboBoxTableCellEditor
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.ListSelectionModel

class FindNamedQueryDialog (project: Project, domainEntityFqn: String) : NamedQueryDialog(project, domainEntityFqn) {

    override val methodPrefix: RepositoryMethodModel.MethodPrefix
        get() = RepositoryMethodModel.MethodPrefix.Find

    private val orderByTable = BaseRepositoryMethodDialog.OrderByTable(project)

    override fun createAdvancedPanel(): JPanel {
        orderByTable.selectionMode = ListSelectionModel.SINGLE_SELECTION
        // The attribute column edits attributes of this dialog's entity. The entity name is
        // supplied through a lambda, so the editor reads it when it is used.
        orderByTable.columnModel.getColumn(0).cellEditor = HEntityAttributeCellEditor(project, { domainEntityFqn })
        orderByTable.columnModel.getColumn(1).cellEditor = ComboBoxTableCellEditor()
        orderByTable.columnModel.getColumn(0).preferredWidth = 400
        orderByTable.autoResizeMode = JTable.AUTO_RESIZE_LAST_COLUMN
        val advancedForm = FormBuilder.createFormBuilder()
        initAdvancedForm(advancedForm)
        return BorderLayoutPanel(5, 0)
            .addToLeft(advancedForm.panel)
            .addToCenter(JPanel(VerticalLayout(5)).apply {
                add(orderByTable.createTableDecoratorPanel())
            })
    }

    override fun initAdvancedForm(advancedForm: FormBuilder) {
        // The checkbox is added before the super call so that distinct is listed above named
        // parameters and lock mode.
        advancedForm.addLabeledComponent(EntityResourceBundle.title("distinct"), distinctField)
        super.initAdvancedForm(advancedForm)
    }


    override fun commitRepositoryMethod(repositoryMethod: RepositoryMethodModel) {
        // Equal rows are dropped first and then rows with blank attribute names, so rows a, a and
        // a blank row become just [a].
        val destination = orderByTable.values.distinct()
            .filter { it.attributeName.isNotBlank() }
        repositoryMethod.orderByAttributes = destination
    }

}
