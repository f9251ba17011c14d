/*
 * Wraps a grouped combo box of custom type models, sorted under "JPA Converters", "Hibernate
 * custom types" or "other", and writes each selection into valueModel. setValue selects an item by
 * its fully qualified class name. setItems swaps the list and falls back to an auto-apply JPA
 * converter when the old selection is gone.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory

import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterModel
import com.telsaria.ampjpb.ui.entity.SGroupCombo
import com.telsaria.ampjpb.ui.propertyform.FormValueModel
import com.intellij.util.Function
import net.miginfocom.layout.CC

class ConverterField(private val valueModel : FormValueModel) : StudioMigPanel() {

    private val comboBox: SGroupCombo<CustomTypeModel> = ConverterFieldComboBox(Function<CustomTypeModel, String> { model -> comboBoxGroup(model) })

    init {
        initMainPanel()
    }

    fun setValue(fqn: String) {
        comboBox.selectItemByQuery {
            it?.typeClass?.qualifiedName == fqn
        }
    }

    fun setItems(items: List<CustomTypeModel>) {
        val oldElement = comboBox.selectedObject
        comboBox.setItems(items)
        // The old selection is kept only when it is still among the new items. Otherwise the query
        // picks a JPA converter whose autoApply is set, and other model kinds never match.
        if (oldElement == null || oldElement !in items) {
            comboBox.selectItemByQuery {
                when (it) {
                    is JpaConverterModel -> it.autoApply
                    else -> false
                }
            }
        }
    }

    private fun initMainPanel() {
        removeAll()
        add(comboBox, CC().spanX().growX().pushX())
        comboBox.addItemListener { valueModel.value = comboBox.selectedObject }

        (valueModel.value as CustomTypeModel?)?.let {
            comboBox.addElement(it)
            comboBox.selectItem(it)
        }
        revalidate()
        repaint()
    }

    private fun comboBoxGroup(model: CustomTypeModel) : String {
        return when (model) {
            is JpaConverterModel -> "JPA Converters"
            is HibernateCustomTypeModel -> "Hibernate custom types"
            else -> "other"
        }
    }
}
