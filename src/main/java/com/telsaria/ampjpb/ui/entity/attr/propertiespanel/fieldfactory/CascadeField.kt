/*
 * Presents one check box per cascade type and mirrors the checked set into the mutable list held
 * by valueModel. The first check box in enum order acts as select-all: it checks or clears the
 * others, and it is itself checked or cleared as the others change.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory

import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttribute.CascadeType
import com.telsaria.ampjpb.ui.propertyform.FormValueModel
import com.intellij.ui.components.JBCheckBox
import java.util.TreeMap
import kotlin.comparisons.naturalOrder

class CascadeField(private val valueModel : FormValueModel) : StudioMigPanel() {

    private val cascadeTypes : MutableMap<EntityAttribute.CascadeType, JBCheckBox> = TreeMap(naturalOrder())

    private val selectedItems : List<EntityAttribute.CascadeType>
        get() = cascadeTypes.filterValues { it.isSelected }.keys.toList()

    init {
        EntityAttribute.CascadeType.values().forEach {cascadeType ->
            cascadeTypes[cascadeType] = JBCheckBox(cascadeType.name).apply {
                // The model value must already be a MutableList here. The initial state is set
                // before the listener is attached, so construction writes nothing back.
                isSelected = (valueModel.value as MutableList<Any?>).contains(cascadeType)
                addItemListener {
                    (valueModel.value as? MutableList<Any?>)?.run {
                        this.clear()
                        this.addAll(selectedItems)
                    }
                }
            }
        }
        initMainPanel()
    }

    fun setButtonEnabled(cascadeType: EntityAttribute.CascadeType, enabled: Boolean) {
        cascadeTypes[cascadeType]?.isEnabled = enabled
    }

    fun setButtonSelected(cascadeType: EntityAttribute.CascadeType, selected: Boolean) {
        cascadeTypes[cascadeType]?.isSelected = selected
    }

    /**
     * A null text leaves the existing tooltip unchanged.
     */
    fun setToolTip(cascadeType: EntityAttribute.CascadeType, text: String?) {
        text?.run {
            cascadeTypes[cascadeType]?.toolTipText = this
        }
    }

    private val selectedCount: Int
        get() = cascadeTypes.values.count { it.isSelected }

    private fun setSelectedAll(isSelected: Boolean) {
        cascadeTypes.values.forEach { button ->
            button.isSelected = isSelected
        }
    }

    private fun initMainPanel() {
        removeAll()
        // The first check box selects or clears all the others and follows their combined state
        cascadeTypes.values.forEachIndexed { index, button ->
            button.addChangeListener {
                if (index == 0) {
                    // Unchecking the first box while all the others are still checked (count
                    // equals size minus one) clears them all. Unchecking it after another box was
                    // cleared changes nothing.
                    if (button.isSelected
                            || selectedCount == CascadeType.values().size - 1) {
                        setSelectedAll(button.isSelected)
                    }
                } else {
                    // Example with five types: checking the fourth non-first box makes the count
                    // four with the first box unchecked, so the first box is checked. Unchecking
                    // any other box afterwards clears only the first.
                    if (selectedCount == CascadeType.values().size - 1
                            && !cascadeTypes.values.first().isSelected) {
                        cascadeTypes.values.first().isSelected = true
                    } else if (!button.isSelected) {
                        cascadeTypes.values.first().isSelected = false
                    }
                }
            }
            add(button)
        }
        revalidate()
        repaint()
    }
}
