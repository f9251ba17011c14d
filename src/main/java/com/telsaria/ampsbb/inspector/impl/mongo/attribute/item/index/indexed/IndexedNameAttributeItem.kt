/*
 * Inspector item for the IndexedModel's index name, edited as plain text with no validation.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.indexed

import com.telsaria.ampsbb.model.mongo.IndexedModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.project.Project

class IndexedNameAttributeItem(
    project: Project?,
    model: MongoAttributePsi
) : AbstractIndexedAttributeItem<String>(project, model) {

    override fun getName(): String = "Name"

    /**
     * An empty string is shown when no name is stored.
     */
    public override fun getDefaultValue(): String = ""

    override fun setValueModel(model: IndexedModel, value: String?) {
        // Null is stored as-is and clears the name.
        model.name = value
    }

    /**
     * Null when the IndexedModel or its name is absent.
     */
    override fun doGetValue(): String? = model.indexedModel?.name
}
