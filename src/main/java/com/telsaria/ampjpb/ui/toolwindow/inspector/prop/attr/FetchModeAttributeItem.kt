/*
 * Property-table row for an attribute's fetch mode, whose list of choices depends on the
 * attribute's cardinality.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.model.EntityAttribute.FetchMode
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class FetchModeAttributeItem(project: Project?, attribute: EntityAttributePsi?) :
        AttributeItem<FetchMode>(project, attribute), OptionsTableItem<FetchMode> {

    override fun getName(): String {
        return EntityResourceBundle.message("AttributePropertiesPanel.fetchMode")
    }

    public override fun doGetValue(): FetchMode? {
        return model.fetchMode
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: FetchMode?) {
        attributeModel.fetchMode = value
    }

    /**
     * Returns an empty set when the cardinality is unknown. Otherwise it inserts null first, then
     * SUBSELECT only for to-many cardinalities, then SELECT and JOIN. A to-many attribute
     * therefore gets four options, and a to-one attribute gets three: null, SELECT and JOIN.
     */
    override fun getOptions(): LinkedHashSet<FetchMode?> {
        val result = LinkedHashSet<FetchMode?>()
        val cardinality = model.cardinality ?: return result
        result.add(null)
        if (cardinality.isToMany) result.add(FetchMode.SUBSELECT)
        result.add(FetchMode.SELECT)
        result.add(FetchMode.JOIN)
        return result
    }


}
