/*
 * Inspector item for the IndexedModel's expireAfter text, kept as a free-form string with no
 * validation here.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.indexed

import com.telsaria.ampsbb.model.mongo.IndexedModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.project.Project

class IndexedExpireAfterAttributeItem(
    project: Project?,
    model: MongoAttributePsi
) : AbstractIndexedAttributeItem<String>(project, model) {

    override fun getName(): String = "Expire after"

    /**
     * An empty string is shown when nothing is stored.
     */
    public override fun getDefaultValue(): String = ""

    override fun setValueModel(model: IndexedModel, value: String?) {
        // The raw string is stored unparsed, unlike the seconds item.
        model.expireAfter = value
    }

    /**
     * Null when the IndexedModel or its value is missing.
     */
    override fun doGetValue(): String? = model.indexedModel?.expireAfter
}
