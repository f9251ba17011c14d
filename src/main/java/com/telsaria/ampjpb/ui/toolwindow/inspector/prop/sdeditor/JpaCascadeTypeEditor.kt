/*
 * Edits an entity attribute's list of JPA cascade types as a text field that opens a popup of
 * checkboxes, one per CascadeType constant. Toggling a box updates selectedValues, and then the
 * field text and every checkbox state are rebuilt from that list. Pressing Enter or closing the
 * popup commits a copy of the list. createEditorComponent must run before setProperty, because
 * setProperty touches the lateinit list. For many-to-many attributes the ALL and REMOVE boxes are
 * disabled and cleared.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.TextFieldEditor
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.CheckBoxList
import com.intellij.ui.components.JBPanel
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.Insets
import java.awt.event.KeyEvent

import javax.swing.DefaultListModel
import javax.swing.JCheckBox
import javax.swing.JPanel

class JpaCascadeTypeEditor(project: Project) : TextFieldEditor<TextLinkField>(project) {

    private lateinit var optionsList: CheckBoxList<String>
    private lateinit var popupContentPanel: JPanel
    private lateinit var link: TextLinkField

    /**
     * The working selection, from which both the field text and the checkbox states are derived;
     * ALL in it stands for every type.
     */
    private val selectedValues = mutableListOf<EntityAttribute.CascadeType>()

    override fun createEditorComponent(): TextLinkField {
        val listModel = DefaultListModel<JCheckBox>()

        // Hands showPopup to the field, which is how the checkbox popup gets opened.
        link = TextLinkField(this::showPopup)

        optionsList = object : CheckBoxList<String>(listModel) {
            override fun getInsets(): Insets {
                return JBUI.insets(2, 2, 2, 4)
            }

            // Disabled checkboxes cannot be toggled
            override fun isEnabled(index: Int): Boolean {
                return (model.getElementAt(index) as JCheckBox).isEnabled
            }
        }
        // Adds one unchecked item per constant, keyed and labelled by its name, so a list index
        // equals the constant's ordinal; the listener below relies on this.
        EntityAttribute.CascadeType.values().forEach {
            optionsList.addItem(it.name, it.name, false)
        }
        optionsList.setCheckBoxListListener { index, value ->
            val cascadeType = EntityAttribute.CascadeType.values()[index]
            if (value) {
                // Inserts at the item's own index when the list is long enough, otherwise appends.
                // With two types selected, checking index 1 inserts at position 1, while checking
                // index 4 appends.
                if (index > selectedValues.size) {
                    selectedValues.add(cascadeType)
                } else {
                    selectedValues.add(index, cascadeType)
                }
            } else {
                // Unchecking a single type while ALL is selected expands ALL into the remaining types
                if (cascadeType != EntityAttribute.CascadeType.ALL && selectedValues.contains(EntityAttribute.CascadeType.ALL)) {
                    selectedValues.addAll(EntityAttribute.CascadeType.values().filter { it != EntityAttribute.CascadeType.ALL && it != cascadeType })
                    selectedValues.remove(EntityAttribute.CascadeType.ALL)
                }
                // This runs after the expansion above, so unchecking ALL itself only drops ALL.
                selectedValues.remove(cascadeType)
            }
            val checkbox = optionsList.model.getElementAt(index)
            link.text = getTextValue()
            // Resyncs every box, because ALL being present shows all boxes as checked.
            updateSelection()
        }

        popupContentPanel = JBPanel<JBPanel<*>>(BorderLayout())
        popupContentPanel.add(optionsList, BorderLayout.CENTER)

        return link
    }

    private fun updateSelection() {
        for (i in EntityAttribute.CascadeType.values()) {
            // A box shows as checked when its own type or ALL is selected.
            optionsList.setItemSelected(i.name, selectedValues.contains(EntityAttribute.CascadeType.ALL) || selectedValues.contains(i))
        }
    }

    private fun updateOptionsList(attribute: EntityAttribute) {
        val itemsCount = optionsList.itemsCount
        for (i in 0 until itemsCount) {
            val item = optionsList.getItemAt(i)
            // Matches by item name, so only the ALL and REMOVE items are touched.
            if (item == "ALL" || item == "REMOVE") {
                val isMtm = attribute.cardinality == EntityAttribute.Cardinality.MANY_TO_MANY
                val component = optionsList.model.getElementAt(i)
                // Setting this from the cardinality also turns the boxes back on for an attribute
                // that is not many-to-many.
                component.isEnabled = !isMtm
                // For many-to-many, both types are dropped from the selection and their boxes are
                // unticked.
                if (isMtm) {
                    selectedValues.remove(EntityAttribute.CascadeType.ALL)
                    selectedValues.remove(EntityAttribute.CascadeType.REMOVE)
                    component.isSelected = false
                }
            }
        }
    }

    override fun setProperty(propertyItem: InspectorModelItem<*, *>) {
        selectedValues.clear()
        // A value that is not a list returns here, leaving the selection empty and skipping
        // super.setProperty.
        selectedValues.addAll((propertyItem.value as? List<EntityAttribute.CascadeType> ?: return))
        updateSelection()
        super.setProperty(propertyItem)
        val attribute = propertyItem.model as? EntityAttribute ?: return
        // Runs after the selection is loaded, so that a many-to-many attribute can strip ALL and
        // REMOVE from it.
        updateOptionsList(attribute)
    }

    override fun getTextValue(): String {
        // ALL outranks anything else selected. An empty list reads NONE, and otherwise the types
        // are joined with ", ".
        if (selectedValues.contains(EntityAttribute.CascadeType.ALL)) return "ALL"
        if (selectedValues.size == 0) return "NONE"
        return selectedValues.joinToString()
    }

    override fun stopCellEditing(): Boolean {
        // Outside an editing session the editor cancels rather than commits, yet still reports
        // success.
        if (!isEditing) {
            cancelCellEditing()
            return true
        }
        return super.stopCellEditing()
    }

    override fun commitValue(newValue: Any?): Boolean {
        if (validate(newValue)) {
            (newValue as? List<*>)?.let {
                // A list containing ALL collapses to just ALL; any other list is stored as given.
                myValue = if (it.contains(EntityAttribute.CascadeType.ALL)) listOf(EntityAttribute.CascadeType.ALL) else it
            } ?: run { myValue = (newValue as String).split(",").mapNotNull {
                safeValueOf<EntityAttribute.CascadeType>(it.trim())
            } }
            isCommitted = true
            return true
        }
        return false
    }

    /**
     * Returns null instead of throwing when the name matches no constant of T. It must be inline
     * and reified to reach T's class.
     */
    inline fun <reified T : Enum<T>> safeValueOf(type: String): T? {
        return try {
            java.lang.Enum.valueOf(T::class.java, type)
        } catch (e: IllegalArgumentException) {
            return null
        }
    }

    private fun showPopup() {
        var popup: JBPopup? = null
        // The checkbox list is the component that takes focus when the popup opens.
        val popupBuilder = JBPopupFactory.getInstance().createComponentPopupBuilder(popupContentPanel, optionsList).setRequestFocus(true)
        popupBuilder
                .setKeyEventHandler { event: KeyEvent? ->
                    if (event != null && event.id == KeyEvent.KEY_PRESSED && event.keyCode == KeyEvent.VK_ENTER) {
                        // Enter closes the popup and commits a snapshot of the selection;
                        // returning true consumes the key.
                        popup?.cancel()
                        stopEditing(selectedValues.toMutableList())
                        isEditing = false
                        true
                    } else
                        false
                }
                .setCancelCallback {
                    // Closing the popup any other way also commits, unless a commit has already
                    // happened.
                    if (!isCommitted) {
                        stopEditing(selectedValues.toMutableList())
                        isEditing = false
                    }
                    true
                }
                .createPopup()
        // Assigning popup here is what lets the Enter handler above cancel it.
        popup = popupBuilder.createPopup()
        popup.showUnderneathOf(link)
    }
}
