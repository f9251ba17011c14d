/*
 * Collects a group's children and its optional create and remove actions while the group block
 * runs, and PTableItemsContainerImpl.group then reads these fields to build the group item. Each
 * action may be set only once, and a second call throws IllegalArgumentException. Both create
 * overloads share one slot, so mixing them also fails.
 */
package com.telsaria.ampsbb.inspector.dsl

import com.telsaria.ampsbb.inspector.items.CreateAction
import com.telsaria.ampsbb.inspector.items.RemoveAction
import com.intellij.ui.awt.RelativePoint

internal class PTableGroupConfigurerImpl : PTableItemsContainerImpl(), PTableGroupConfigurer {

    var createAction: CreateAction? = null
    var removeAction: RemoveAction? = null

    override fun withCreateAction(title: String, action: (RelativePoint) -> Unit) {
        if (createAction != null) {
            throw IllegalArgumentException("Create action already specified")
        }
        createAction = object : CreateAction {
            // The title is "create" unless the caller passes one, through the interface default.
            override val title = title

            override fun create(actionPoint: RelativePoint) = action(actionPoint)
        }
    }

    override fun withCreateAction(action: CreateAction) {
        if (createAction != null) {
            throw IllegalArgumentException("Create action already specified")
        }
        createAction = action
    }

    override fun withRemoveAction(action: (Int) -> Unit) {
        if (removeAction != null) {
            throw IllegalArgumentException("Remove action already specified")
        }
        removeAction = object : RemoveAction {
            override fun remove(index: Int) = action(index)
        }
    }
}
