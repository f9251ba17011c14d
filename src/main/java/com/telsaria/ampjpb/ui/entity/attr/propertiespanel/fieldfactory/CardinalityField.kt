/*
 * Shows one radio button for each allowed cardinality of an entity attribute and keeps the chosen
 * one in valueModel, with a gray hint line below the buttons. The buttons live in a map sorted by
 * the enum's natural order, so they appear in declaration order whatever order callers pass. Each
 * change to that map is followed by initCardinalitiesFields, which rebuilds the panel, the button
 * group and the buttons list. Selecting a button writes its cardinality to valueModel and
 * refreshes the hint, and the hint is also refreshed when typeValue or mandatoryValue changes.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory

import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.ui.propertyform.FormValueModel
import com.telsaria.ampjpb.util.gapToBoundSize
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import java.awt.event.ItemEvent
import java.util.TreeMap
import javax.swing.ButtonGroup
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC

class CardinalityField(
        private val valueModel : FormValueModel,
        private val entity : Entity,
        private val typeValue: FormValueModel,
        private val mandatoryValue: FormValueModel,
        vararg cardinality: EntityAttribute.Cardinality)
    : StudioMigPanel(LC().insets("0px")
        .apply {
            setGridGapY(gapToBoundSize(1, false))
        })
{
    private val fieldsPanel = StudioMigPanel()
    private val buttons = mutableListOf<JBRadioButton>()
    private val hintLabel = JBLabel().apply {
        this.foreground = JBColor.GRAY
    }

    private val map : MutableMap<EntityAttribute.Cardinality, JBRadioButton> = TreeMap(naturalOrder())


    init {
        cardinality.forEach { cType ->
            val button = JBRadioButton(cType.label).apply {
                addItemListener { event ->
                    if (event.stateChange == ItemEvent.SELECTED) {
                        updateHint(cType)
                        valueModel.value = cType
                    }
                }
                // This is set after the listener is attached, so the button matching the current
                // value fires it at once, filling the hint and writing the same value back.
                isSelected = cType == valueModel.value
            }
            map[cType] = button
        }
        // When no button matches valueModel.value, this selects the first button in the map, and
        // its listener then replaces the model value with that cardinality.
        initCardinalitiesFields()
        add(fieldsPanel, CC().wrap())
        add(hintLabel, CC().spanX().growX().pushX())
        // The typed entity's class name is part of the hint, so a new type redraws the hint for
        // the current selection.
        typeValue.addModelValueChangeListener { event ->
            updateHint()
        }
        mandatoryValue.addModelValueChangeListener { event ->
            updateHint(mandatory = event.newValue as Boolean)
        }
    }

    // The setter only accepts cardinalities already in the map and otherwise throws
    // IllegalStateException. The getter needs a selected button and fails with
    // NoSuchElementException when none is selected, for example when the map is empty.
    var selectedCardinality: EntityAttribute.Cardinality
        set(value) {
            (map[value] ?: throw IllegalStateException("Cardinality '${value.label}' is not available for this attribute"))
                    .isSelected = true
        }
        get() {
            return map.entries.first { it.value.isSelected }.key
        }

    override fun setEnabled(enabled: Boolean) {
        fieldsPanel.isEnabled = enabled
        buttons.forEach { button ->
            button.isEnabled = enabled
        }
    }

    private fun initCardinalitiesFields() {
        // Clearing first lets this run after every add or remove without doubling the buttons.
        fieldsPanel.removeAll()
        buttons.clear()
        // A fresh group each time holds just the buttons still in the map, so the choice stays
        // exclusive among them.
        val buttonGroup = ButtonGroup()
        var defaultSelected = false;
        map.values.forEach { button ->
            buttonGroup.add(button)
            buttons.add(button)
            fieldsPanel.add(button)
            if (button.isSelected) {
                defaultSelected = true;
            }
        }

        // Example: removing the selected cardinality leaves no button selected, so the first
        // remaining button is selected and its listener pushes that cardinality to valueModel.
        if (!defaultSelected && map.values.any()) {
            map.values.first().isSelected = true
        }
        fieldsPanel.revalidate()
        fieldsPanel.repaint()
    }

    // The defaults read the current selection and the mandatory flag. The typed entity's class
    // name is passed only when typeValue holds an Entity, and null otherwise.
    private fun updateHint(
            currentCardinality : EntityAttribute.Cardinality=selectedCardinality,
            mandatory: Boolean=mandatoryValue.booleanValue()
    ) {
        hintLabel.text = currentCardinality.getHint(
                entity.className,
                (typeValue.value as? Entity)?.className,
                mandatory
        )
    }

    private inline fun changeCardinalities(
            filter : (EntityAttribute.Cardinality) -> Boolean,
            action : (EntityAttribute.Cardinality) -> Unit,
            vararg cardinalities: EntityAttribute.Cardinality
    ) {
        var refreshIsNeeded = false
        for (cardinality in cardinalities) {
            if (filter(cardinality)) {
                action(cardinality)
                refreshIsNeeded = true
            }
        }
        if (refreshIsNeeded) {
            initCardinalitiesFields()
        }
    }

    fun addCardinality(vararg cardinalities: EntityAttribute.Cardinality) {
        var refreshIsNeeded = false
        for (cardinality in cardinalities) {
            // Cardinalities already present are skipped, and the panel is rebuilt only when at
            // least one new cardinality was added.
            if (!map.containsKey(cardinality)) {
                // Buttons added here update the hint and push their choice to valueModel when
                // selected, like the buttons created in init.
                map[cardinality] = JBRadioButton(cardinality.label).apply {
                    addItemListener { event ->
                        if (event.stateChange == ItemEvent.SELECTED) {
                            updateHint(cardinality)
                            valueModel.value = cardinality
                        }
                    }
                }
                refreshIsNeeded = true
            }
        }
        if (refreshIsNeeded) {
            initCardinalitiesFields()
        }
    }

    fun removeCardinality(vararg cardinalities: EntityAttribute.Cardinality) {
        var refreshIsNeeded = false
        for (cardinality in cardinalities) {
            // Cardinalities that are absent are ignored, and a rebuild follows only when something
            // was actually removed.
            if (map.containsKey(cardinality)) {
                map.remove(cardinality)
                refreshIsNeeded = true
            }
        }
        if (refreshIsNeeded) {
            initCardinalitiesFields()
        }
    }

    fun containsCardinality(cardinality: EntityAttribute.Cardinality)=map.containsKey(cardinality)
}
