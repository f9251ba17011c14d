/*
 * Base type for project-level extensions, registered under EP_NAME, that each supply inspector
 * rows for one kind of InspectorModel. modelClass declares the model type a loader handles, and
 * getItems builds the rows for a model.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampintellij.ui.ptable.PTableGroupImpl
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.intellij.openapi.extensions.ProjectExtensionPointName
import kotlin.jvm.JvmField
import kotlin.reflect.KClass
import kotlin.reflect.full.isSubclassOf

abstract class InspectorItemLoader<T : InspectorModel> {

    companion object {
        @JvmField
        val EP_NAME = ProjectExtensionPointName<InspectorItemLoader<*>>("com.telsaria.ampjpb.inspectorItemLoader")
    }

    fun accept(model: T): Boolean {
        // Uses the model's runtime class, so a model of a subclass of modelClass is also accepted.
        return model::class.isSubclassOf(modelClass)
    }

    abstract val modelClass: KClass<in T>

    abstract fun getItems(model: T): List<PTableItem<*>>

    protected fun addGroupIfNotEmpty(group: PTableGroupImpl, items: MutableList<PTableItem<*>>) {
        if (group.children.isNotEmpty()) {
            items.add(group)
        }
    }
}
