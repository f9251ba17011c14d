/*
 * Builds the inspector rows for an index model: an index name row and a columns row every time,
 * plus a unique row only when the model has an index that is not a constraint.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.EntityInspectorIndexModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.ColumnsAutocompletionIndexItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.IndexNameItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.UniqueIndexItem
import com.intellij.openapi.project.Project

class EntityAnnotationItemLoader(
        val project: Project
) : InspectorItemLoader<EntityInspectorIndexModel>() {
    override val modelClass = EntityInspectorIndexModel::class

    override fun getItems(model: EntityInspectorIndexModel): List<PTableItem<*>> {
        val items: MutableList<PTableItem<*>> = mutableListOf(
                IndexNameItem(project, model),
                ColumnsAutocompletionIndexItem(project, model)
        )

        // A null index makes this comparison false, so a model without an index gets no unique
        // row, just as a constraint does.
        if (model.index?.isConstraint == false)
            items.add(UniqueIndexItem(project, model))

        return items
    }
}
