/*
 * Inspector item that shows and edits the IndexedModel's unique flag as a boolean table entry.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.indexed

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.telsaria.ampsbb.model.mongo.IndexedModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.project.Project

class IndexedUniqueAttributeItem(
    project: Project?,
    model: MongoAttributePsi
) : AbstractIndexedAttributeItem<Boolean>(project, model), BooleanTableItem {

    override fun getName(): String = "Unique"

    /**
     * Shown as false whenever doGetValue yields null.
     */
    public override fun getDefaultValue(): Boolean = false

    override fun setValueModel(model: IndexedModel, value: Boolean?) {
        // A null value is stored directly, leaving unique unset.
        model.unique = value
    }

    /**
     * Null when the attribute has no IndexedModel.
     */
    override fun doGetValue(): Boolean? = model.indexedModel?.unique
}
