/*
 * Exposes the collation of an attribute's wildcard index as an editable text item; it reads the
 * value from the wildcard index model and leaves the commit to the parent class.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.wildcard

import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.WildCardIndexedModel
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize

class WildcardCollationAttributeItem(
    project: Project?,
    model: MongoAttributePsi
) : AbstractWildcardIndexedAttributeItem<String>(project, model) {

    override fun getName() = "Collation"

    override fun setValueModel(model: WildCardIndexedModel, value: String?) {
        // Empty input is stored as null rather than as an empty string.
        model.collation = value.nullize()
    }

    override fun doGetValue(): String? {
        return model.wildcardIndexedModel?.collation
    }

    override fun getDefaultValue() = ""
}
