/*
 * Shows one radio button per enum constant in a nested panel and keeps the selection in step with
 * a shared FormValueModel. getItemsMap builds a map from each constant to its button, and
 * selecting a button writes its constant through valueSetter. A listener on the model selects the
 * matching button again when the model changes. initMainPanel puts the current buttons into one
 * ButtonGroup and picks the default choice, and setItems swaps the button set and then repeats
 * that step.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory

import com.telsaria.ampjpb.ui.propertyform.FormValueModel
import com.intellij.ui.components.JBPanel
import com.intellij.ui.components.JBRadioButton
import java.awt.event.ItemEvent
import java.util.EnumSet
import javax.swing.ButtonGroup
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout

/**
 * getItemsMap is open and runs while this class is being constructed, so an override executes
 * before any subclass fields are initialized.
 */
@Suppress("LeakingThis")
open class EnumGroupField<T : Enum<T>>(
    val enumClass: Class<T>,
    val valueModel: FormValueModel,
    layout: MigLayout = MigLayout(LC().insets("0px"))
) : JBPanel<EnumGroupField<T>>(layout) {

    var renderer: (T?) -> String = { item -> item?.toString() ?: nullValue }

    var nullValue: String = ""

    var valueSetter: (FormValueModel, T?) -> Unit = { model, item -> model.value = item }

    /**
     * Sets each new button's initial state; by default a button starts selected when the model
     * already holds its constant.
     */
    var isSelectedPredicate: (T?, FormValueModel) -> Boolean = { item, model -> model.value == item }

    var mainPanel = JBPanel<EnumGroupField<T>>(MigLayout(LC().insets("0px")))

    protected var componentsToEntries = getItemsMap(EnumSet.allOf(enumClass))

    init {
        initMainPanel()
        add(mainPanel, CC().spanX().growX().pushX())

        valueModel.addModelValueChangeListener {
            setSelectedValue(valueModel.value as T?)
        }
    }

    fun getSelectedValue(): T? {
        // Takes the first selected button in map order; with no button selected, first throws
        // NoSuchElementException.
        return componentsToEntries.entries.first { it.value.isSelected }.key
    }

    fun setSelectedValue(value: T?) {
        // Values that have no button, such as null in the default map, are ignored.
        componentsToEntries[value]?.isSelected = true
    }

    override fun setEnabled(enabled: Boolean) {
        mainPanel.isEnabled = enabled
        componentsToEntries.values.forEach { it.isEnabled = enabled }
    }

    fun setVisible(enumValue: T?, aFlag: Boolean) {
        componentsToEntries[enumValue]?.isVisible = aFlag
    }

    open fun getItemsMap(items: Collection<T?>): Map<T?, JBRadioButton> {
        return items.associateWith { entry ->
            JBRadioButton(renderer(entry)).apply {
                addItemListener {
                    if (it.stateChange == ItemEvent.SELECTED) {
                        valueSetter(valueModel, entry)
                    }
                }
                isSelected = isSelectedPredicate(entry, valueModel)
            }
        }
    }

    open fun setItems(items: List<T?>, selectFirst: Boolean = false) {
        componentsToEntries.values.forEach { it.parent.remove(it) } // remove old buttons
        componentsToEntries = getItemsMap(items)
        initMainPanel(selectFirst)
    }

    fun initMainPanel(selectFirst: Boolean = false) {
        mainPanel.removeAll()

        val group = ButtonGroup()
        var hasSelected = false
        componentsToEntries.values.forEach { button ->
            addButton(button, group, mainPanel)
            if (button.isSelected) {
                hasSelected = true
            }
        }
        // Example: with the default predicate and a null model value, no constant matches, so the
        // first button is selected and its listener writes that constant into the model.
        if (selectFirst || (!hasSelected && valueModel.value == null)) {
            componentsToEntries.values.firstOrNull()?.isSelected = true
        }

        mainPanel.revalidate()
        mainPanel.repaint()
    }

    open fun addButton(button: JBRadioButton, group: ButtonGroup, panel: JBPanel<EnumGroupField<T>>) {
        group.add(button)
        mainPanel.add(button)
    }
}
