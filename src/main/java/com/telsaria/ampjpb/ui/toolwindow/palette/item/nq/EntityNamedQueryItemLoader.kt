/*
 * Supplies the inspector rows for a named query model. The loader reports EntityNamedQueryModel as
 * the model class it handles, and getItems builds a name, query and lock mode item for the model
 * it is given, each sharing the loader's project.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.nq

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.EntityNamedQueryModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader.InspectorItemLoader
import com.intellij.openapi.project.Project
import kotlin.reflect.KClass

class EntityNamedQueryItemLoader(val project: Project) : InspectorItemLoader<EntityNamedQueryModel>() {

    override val modelClass: KClass<EntityNamedQueryModel>
        get() = EntityNamedQueryModel::class

    /**
     * Every call builds a new list of new items; nothing is cached between models.
     */
    override fun getItems(model: EntityNamedQueryModel): List<PTableItem<*>> {
        // The list order is the order the rows appear in the inspector: name, query, lock mode.
        return listOf<PTableItem<*>>(
                NamedQueryNameItem(project, model),
                NamedQueryQueryItem(project, model),
                NamedQueryLockModeItem(project, model)
        )
    }
}
