/*
 * Shows one radio button per enum constant and keeps the chosen constant in a FormValueModel.
 * Selecting a button writes its constant to the model, and the button matching the model's current
 * value starts selected.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.ui.VerticalLayoutPanel
import com.telsaria.ampjpb.ui.propertyform.FormValueModel
import com.intellij.ui.components.JBRadioButton
import java.awt.event.ItemEvent
import java.util.Comparator
import java.util.TreeMap
import javax.swing.ButtonGroup

class TypeSelectionField<T : Enum<T>>(private val valueModel: FormValueModel, val types: List<T>) : VerticalLayoutPanel() {

    private val buttons: MutableList<JBRadioButton> = arrayListOf()
    /**
     * The TreeMap sorts keys by natural enum order (declaration order), so buttons follow that
     * order rather than the list's order; duplicate constants produce a single button.
     */
    private val map: Map<T, JBRadioButton> = types.associateWithTo(TreeMap(Comparator.naturalOrder())) { type ->
        JBRadioButton(type.toString()).apply {
            addItemListener {
                // Only SELECTED events write the model, so the button that loses selection never
                // clears the value.
                if (it.stateChange == ItemEvent.SELECTED) {
                    valueModel.value = type
                }
            }
            isSelected = type == valueModel.value
        }
    }

    /**
     * The ButtonGroup keeps at most one button selected; buttons collects the same buttons in
     * display order.
     */
    init {
        removeAll()
        buttons.clear()
        val group = ButtonGroup()
        map.values.forEach { button ->
            group.add(button)
            buttons.add(button)
            add(button)
        }
        revalidate()
        repaint()
    }

}
