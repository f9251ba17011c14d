/*
 * Inspector item that lets the user choose the IndexedModel's direction from the IndexDirection
 * values as an options entry.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.indexed

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.model.mongo.IndexDirection
import com.telsaria.ampsbb.model.mongo.IndexedModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.project.Project

class IndexedDirectionAttributeItem(
    project: Project?,
    model: MongoAttributePsi
) : AbstractIndexedAttributeItem<IndexDirection>(project, model), OptionsTableItem<IndexDirection> {

    override fun getName(): String = "Direction"

    /**
     * ASCENDING is shown when no direction is stored.
     */
    public override fun getDefaultValue(): IndexDirection = IndexDirection.ASCENDING

    override fun setValueModel(model: IndexedModel, value: IndexDirection?) {
        // A null selection is written through and clears the direction.
        model.direction = value
    }

    override fun doGetValue(): IndexDirection? = model.indexedModel?.direction

    /**
     * LinkedHashSet keeps the enum's declaration order, so the options list follows the order of
     * IndexDirection.entries.
     */
    override fun getOptions(): LinkedHashSet<IndexDirection> = LinkedHashSet(IndexDirection.entries)
}
