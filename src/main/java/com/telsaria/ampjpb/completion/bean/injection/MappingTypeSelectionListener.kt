/*
 * Keeps the dialog panel's mapping type in step with a radio-button group, storing the newly
 * selected type each time the selection changes.
 */
package com.telsaria.ampjpb.completion.bean.injection

import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel
import java.awt.event.ItemEvent

internal class MappingTypeSelectionListener(
    private val panel: EntityToDtoMapperDialog.Panel,
    private val typePanel: RadioButtonPanel<DtoMappingType>
) : RadioButtonPanel.SelectionChangedListener {
    override fun onSelectionChanged(itemEvent: ItemEvent, selectedValue: Any?) {
        // Reads the selection from typePanel itself, not from selectedValue or the event.
        panel.mappingType().set(typePanel.selectedValue)
    }
}
