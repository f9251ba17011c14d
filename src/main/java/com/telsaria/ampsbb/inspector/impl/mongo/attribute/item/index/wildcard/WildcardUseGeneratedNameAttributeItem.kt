/*
 * Exposes the use-generated-name flag of an attribute's wildcard index as a boolean table item,
 * with changes committed by the parent class.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.wildcard

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.WildCardIndexedModel
import com.intellij.openapi.project.Project

class WildcardUseGeneratedNameAttributeItem(
    project: Project?,
    model: MongoAttributePsi
) : AbstractWildcardIndexedAttributeItem<Boolean>(project, model), BooleanTableItem {

    override fun getName() = "Use generated name"

    override fun setValueModel(model: WildCardIndexedModel, value: Boolean?) {
        // A null value is stored as-is, so the flag can end up unset rather than false.
        model.useGeneratedName = value
    }

    override fun doGetValue(): Boolean? {
        return model.wildcardIndexedModel?.useGeneratedName
    }

    override fun getDefaultValue(): Boolean {
        return false
    }
}
