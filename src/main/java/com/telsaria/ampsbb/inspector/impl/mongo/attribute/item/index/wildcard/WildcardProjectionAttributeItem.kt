/*
 * Exposes the wildcard projection of an attribute's wildcard index as a text item, stored in the
 * model's wildcardProjection field and written back by the parent class.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.wildcard

import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.WildCardIndexedModel
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize

class WildcardProjectionAttributeItem(
    project: Project?,
    model: MongoAttributePsi
) : AbstractWildcardIndexedAttributeItem<String>(project, model) {

    override fun getName() = "Projection"

    override fun setValueModel(model: WildCardIndexedModel, value: String?) {
        // Here model is the parameter, not the item's attribute model; an empty entry is saved as
        // null.
        model.wildcardProjection = value.nullize()
    }

    override fun doGetValue(): String? {
        return model.wildcardIndexedModel?.wildcardProjection
    }

    override fun getDefaultValue() = ""
}
