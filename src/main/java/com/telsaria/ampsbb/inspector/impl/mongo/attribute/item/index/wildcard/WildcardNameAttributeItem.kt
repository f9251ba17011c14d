/*
 * Exposes the name of an attribute's wildcard index as a text item; reads yield null when no
 * wildcard index model exists.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.wildcard

import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.WildCardIndexedModel
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize

class WildcardNameAttributeItem(
    project: Project?,
    model: MongoAttributePsi
) : AbstractWildcardIndexedAttributeItem<String>(project, model) {

    override fun getName() = "Name"

    override fun setValueModel(model: WildCardIndexedModel, value: String?) {
        // nullize turns an empty entry into null, which clears the name.
        model.name = value.nullize()
    }

    override fun doGetValue(): String? {
        return model.wildcardIndexedModel?.name
    }

    override fun getDefaultValue() = ""
}
