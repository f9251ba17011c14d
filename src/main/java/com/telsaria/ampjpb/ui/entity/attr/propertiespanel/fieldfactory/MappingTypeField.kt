/*
 * Shows the association-type radio buttons from EnumGroupField together with a gray hint label
 * that describes the chosen mapping in words. The hint is rebuilt from several form models
 * whenever one of three of them changes, and whenever a button becomes selected. A flag delays the
 * button-driven refreshes until the init block has added the label.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory

import com.telsaria.ampjpb.model.AssociationType
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.propertyform.FormValueModel
import com.telsaria.ampjpb.util.gapToBoundSize
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPanel
import com.intellij.ui.components.JBRadioButton
import java.awt.event.ItemEvent
import javax.swing.ButtonGroup
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout

class MappingTypeField(
    valueModel: FormValueModel,
    private val typeValueModel: FormValueModel,
    private val nameValueModel: FormValueModel,
    private val mappedByValueModel: FormValueModel,
    private val cardinalityValueModel: FormValueModel,
    private val entity: Entity
) : EnumGroupField<AssociationType>(
    AssociationType::class.java,
    valueModel,
    MigLayout(LC().insets("0px").apply { gridGapY = gapToBoundSize(1, false) })
) {

    private val hintLabel = JBLabel().apply { foreground = JBColor.GRAY }

    // This stays false while the base constructor adds buttons, so a selection made then does not
    // call updateHint before init has run.
    private var initCompleted = false

    init {
        add(hintLabel)
        updateHint()
        typeValueModel.addModelValueChangeListener { updateHint() }
        nameValueModel.addModelValueChangeListener { updateHint() }
        mappedByValueModel.addModelValueChangeListener { updateHint() }
        initCompleted = true
    }

    fun updateHint() {
        // While the cardinality is unset or of another type, the previous hint text is left as it
        // is.
        val cardinality = cardinalityValueModel.value as? EntityAttribute.Cardinality ?: return
        val associationType = getSelectedValue()
        val anotherSideEntity = typeValueModel.value as? Entity
        val thisEntityName = entity.className
        val thisAttributeName = (nameValueModel.value as? String) ?: StringUtil.EMPTY
        val cardinalityName: String
        val anotherSideAttributeName: String
        // Mapped-by types describe the relation from the other side. For example, the inverse
        // cardinality's name is used, and this attribute's name fills the other-side attribute
        // slot.
        if (associationType in listOf(AssociationType.JoinColumnMappedBy, AssociationType.JoinTableMappedBy)) {
            cardinalityName = cardinality.inverse.presentableName
            anotherSideAttributeName = thisAttributeName
        } else {
            cardinalityName = cardinality.presentableName
            anotherSideAttributeName = (mappedByValueModel.value as? String) ?: StringUtil.EMPTY
        }
        val hintKey = associationType?.hintKey ?: StringUtil.EMPTY
        // Template arguments by position: {0} entity class, {1} attribute name, {2} cardinality,
        // {3} other-side attribute, {4} other-side entity class, {5} decapitalized entity name
        // (Order becomes order).
        val templateParams = arrayOf(
            thisEntityName,
            thisAttributeName,
            cardinalityName,
            anotherSideAttributeName,
            anotherSideEntity?.className ?: StringUtil.EMPTY,
            StringUtil.decapitalize(thisEntityName),
        )
        hintLabel.text = EntityResourceBundle.message(hintKey, *templateParams) ?: StringUtil.EMPTY
    }

    override fun addButton(button: JBRadioButton, group: ButtonGroup, panel: JBPanel<EnumGroupField<AssociationType>>) {
        super.addButton(button, group, panel)
        button.addItemListener {
            if (it.stateChange == ItemEvent.SELECTED) {
                // The listener fires only on selection, not on deselection, so switching buttons
                // rebuilds the hint once.
                if (initCompleted)
                    updateHint()
            }
        }
    }
}
