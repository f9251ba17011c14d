/*
 * Drives the attribute property form of the DTO creation dialog: it builds the base attribute
 * panel with a DTO field factory from the dialog's project and source-root scope, labels the
 * form's properties, and keeps the name and mapper fields in step with the dialog's shared mapper
 * combo box. Each form refresh reads the combo box's selected mapper and re-registers one item
 * listener on it. That listener refreshes the form again when another mapper is chosen. Edits to
 * single validation properties are passed on through a replaceable callback.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.ui.ptable.PTableGroupImpl
import com.telsaria.ampintellij.ui.ptable.PTableModel
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.SdPropertyTable
import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.EntryModel
import com.intellij.ui.CheckedTreeNode
import java.awt.event.ItemEvent
import java.awt.event.ItemListener

class DtoAttributePanel(
    val dtoCreateDialog: DtoCreateDialog,
    selectedNode: CheckedTreeNode
) : AttributePanel(dtoCreateDialog, DTOAttributeFieldFactory(dtoCreateDialog.owningProject, dtoCreateDialog.getScopeFromSourceRoot())) {

    /**
     * Holds the listener this panel put on the dialog's combo box so the next refresh can remove
     * it; null until the first refresh.
     */
    private var mapperItemListener: ItemListener? = null

    init {
        init(selectedNode)
    }

    /**
     * Defaults to a no-op; the owner assigns it to react to validation edits, and it receives the
     * table model that changed.
     */
    var onValidationPropertyChanged: (relatedTableModel: PTableModel) -> Unit = {}

    override fun createValidationPropertiesTable(validationGroup: PTableGroupImpl): SdPropertyTable {
        return super.createValidationPropertiesTable(validationGroup).apply {
            model.addTableModelListener {
                // Column -1 means the whole row or table changed, not a single property value
                if (it.column != -1) {
                    (it.source as? PTableModel)?.let {
                        onValidationPropertyChanged(it)
                    }
                }
            }
        }
    }

    override fun getPropertyIdToCaptionMap(): Map<String, String> {
        // Insertion order is the order the captions are listed in, and toMap keeps that order in
        // the returned map.
        return LinkedHashMap<String, String>().apply {
            put("name", EntityResourceBundle.title("field.name"))
            put("nullable", EntityResourceBundle.title("nullable"))
            put("subClassType", EntityResourceBundle.title("dto.type"))
            put("existingClassFqn", EntityResourceBundle.title("class"))
            put("classPackage", EntityResourceBundle.title("packageName"))
            put("className", EntityResourceBundle.title("class.name"))
            put("mapperInfo", EntityResourceBundle.title("mapStruct.mapper"))
        }.toMap()
    }

    override fun updateFormFields(item: AttributeNodeModel) {
        super.updateFormFields(item)
        val selectedNode = tree.selectedNode
        propertyForm.setEnabledField("name", dtoCreateDialog.isEnableToChangeName(selectedNode))
        val mapperComboBox = dtoCreateDialog.mapperComboBox
        val selectedItemTyped = mapperComboBox.getSelectedItemTyped<EntryModel<MapperInfo>?>()
        val mapperInfo = selectedItemTyped?.item
        val mappingType = mapperInfo?.mappingType
        // Enabled only when a mapper is selected and its mapping type is MapStruct; with no
        // selection the type is null and the field stays disabled.
        propertyForm.setEnabledField("mapperInfo", mappingType == DtoMappingType.MapStruct)

        // The previous listener is replaced on every call, including the recursive calls below,
        // so only one listener stays registered.
        mapperItemListener?.let { mapperComboBox.removeItemListener(it) }
        // The listener captures this call's item, so a later mapper change refreshes that same
        // item, and for MapStruct it then also commits the form.
        mapperItemListener = ItemListener { e ->
            if (e.stateChange == ItemEvent.SELECTED) {
                val selectedItemTyped = mapperComboBox.getSelectedItemTyped<EntryModel<MapperInfo>?>()
                val mapperInfo = selectedItemTyped?.item
                val mappingType = mapperInfo?.mappingType
                if (mappingType == DtoMappingType.MapStruct) {
                    propertyForm.setEnabledField("name", false)
                    propertyForm.setEnabledField("mapperInfo", true)
                    updateFormFields(item)
                    triggerCommit()
                } else {
                    propertyForm.setEnabledField("name", true)
                    propertyForm.setEnabledField("mapperInfo", false)
                    updateFormFields(item)
                }
            }
        }
        mapperComboBox.addItemListener(mapperItemListener)
    }

    fun triggerCommit() {
        propertyForm.triggerCommit()
    }
}
