/*
 * Provides a class picker made of a combo box and an add button, plus an extension that binds it
 * to a GraphProperty. Pressing the button opens an entity creation dialog, and a returned model is
 * inserted into the combo box and selected. The combo box holds a null placeholder first, then
 * existing class infos, then created entity models; each kind is rendered with its class name
 * followed by its package in grey. The bind extension copies changes both ways between the
 * property and the selection. It then selects the property's current value, adding it to the items
 * if no equal item exists.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables.ui

import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampjpb.action.creation.entity.EntityCreationDialog
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampintellij.ui.JpbColor
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.SimpleTextAttributes
import java.awt.Color
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.JList
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.ui.dsl.builder.Cell
import java.util.concurrent.atomic.AtomicBoolean

class ClassesComboBoxWithAddButton private constructor(
    val classesComboBox: ClassComboBox,
    actionListener: ClassActionListener
) : ComponentWithBrowseButton<ComboBox<Any>>(classesComboBox, actionListener) {

    companion object {
        @JvmStatic
        fun create(createActionListener: (ClassComboBox) -> ClassActionListener): ClassesComboBoxWithAddButton {
            val classComboBox = ClassComboBox()
            return ClassesComboBoxWithAddButton(
                classComboBox, createActionListener(classComboBox)
            ).also {
                ComboboxSpeedSearch.installOn(it.childComponent)
                it.setButtonIcon(AllIcons.General.Add)
            }
        }
    }

    fun getSelectedItem(): Any? = classesComboBox.selectedItemTyped
    fun addItems(items: List<Any>) = items.forEach { classesComboBox.addItem(it) }
    fun setSelectedItem(item: Any?) = classesComboBox.setSelectedItem(item)

    class ClassComboBox : ComboBox<Any>() {

        init {
            // Index 0 is a null placeholder shown as an empty cell, which is why created models
            // are inserted at index 1, just below it.
            addItem(null)
            renderer = ClassFieldRender()
            // Starts with the null placeholder selected.
            super.setSelectedItem(null)
        }

        inner class ClassFieldRender : ColoredListCellRenderer<Any>() {

            private val justCreatedMapperColor: Color = JpbColor.GREEN
            override fun customizeCellRenderer(
                list: JList<out Any>,
                value: Any?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean
            ) {
                // The placeholder gets neither text nor the icon, because this return happens
                // before the icon is set.
                if (value == null) {
                    return
                }
                if (value is ExistingClassInfo) {
                    append(value.className ?: "")
                    append(" ")
                    append(value.psiDirectory?.getPackage() ?: "", SimpleTextAttributes.GRAY_ATTRIBUTES)
                } else {
                    if (value is EntityModel) {
                        // Entity models come only from the creation dialog, so they are drawn in
                        // green to mark them as newly created.
                        append(value.className, SimpleTextAttributes(0, justCreatedMapperColor))
                        append(" ")
                        append(value.packageName, SimpleTextAttributes.GRAY_ATTRIBUTES)
                    }
                }
                // Every non-null value gets this icon, including a value of a type that neither
                // branch handles, which shows only the icon.
                icon = AllIcons.Graph.NodeSelectionMode
            }
        }
    }

    class ClassActionListener(
        private val project: Project,
        private val mapperInfoComboBox: ClassComboBox,
        private val creationDialog: () -> EntityCreationDialog
    ) : ActionListener {

        override fun actionPerformed(e: ActionEvent?) {
            // Cancelling the dialog returns null and leaves the combo box unchanged; otherwise the
            // model goes to index 1 and becomes the selection.
            val model = creationDialog().showAndGetResult() ?: return
            mapperInfoComboBox.insertItemAt(model, 1)
            mapperInfoComboBox.setSelectedItem(model)
        }
    }

}

fun Cell<ClassesComboBoxWithAddButton>.bind(graphProperty: GraphProperty<Any?>): Cell<ClassesComboBoxWithAddButton> = applyToComponent {
    // Set while either side is pushing a value, so the change event this triggers on the other
    // side is ignored instead of bouncing back.
    val mutex = AtomicBoolean()
    graphProperty.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                setSelectedItem(it)
            } finally {
                mutex.set(false)
            }
        }
    }
    classesComboBox.addItemListener {
        if (mutex.compareAndSet(false, true)) {
            try {
                graphProperty.set(classesComboBox.selectedItemTyped)
            } finally {
                mutex.set(false)
            }
        }
    }

    // A null property value keeps the initial null selection; otherwise the combo box is made to
    // show the value.
    val value = graphProperty.get()
    if (value != null) {

        var existsValue: Any? = null
        // Searches for an item equal to the value; if several items are equal, the last one found
        // is selected.
        for (i in 0 until classesComboBox.model.size) {
            val itemAt = classesComboBox.getItemAt(i)
            if (itemAt != null) {
                if (value == itemAt) {
                    existsValue = itemAt
                }
            }
        }

        // value is not among the items yet: add it
        if (existsValue == null) {
            classesComboBox.addItem(value)
            // An unknown value is appended at the end of the list, not at index 1 like created
            // models.
            classesComboBox.item = value
        } else {
            classesComboBox.item = existsValue
        }
    }
}
