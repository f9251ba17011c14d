/*
 * Exposes the partial filter of an attribute's wildcard index as free text, read from the wildcard
 * index model and committed through the parent class's write path.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.wildcard

import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.WildCardIndexedModel
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize

class WildcardPartialFilterAttributeItem(
    project: Project?,
    model: MongoAttributePsi
) : AbstractWildcardIndexedAttributeItem<String>(project, model) {

    override fun getName() = "Partial filter"

    override fun setValueModel(model: WildCardIndexedModel, value: String?) {
        // The text is stored as entered, except that an empty string becomes null.
        model.partialFilter = value.nullize()
    }

    override fun doGetValue(): String? {
        return model.wildcardIndexedModel?.partialFilter
    }

    override fun getDefaultValue() = ""
}
