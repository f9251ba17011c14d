/*
 * Group-block builder: adds create actions (a titled lambda or a CreateAction) and an index-taking
 * remove action to the child-item container.
 */
package com.telsaria.ampsbb.inspector.dsl

import com.telsaria.ampsbb.inspector.items.CreateAction
import com.intellij.ui.awt.RelativePoint

@PTableDsl
interface PTableGroupConfigurer : PTableItemsContainer {

    fun withCreateAction(title: String = "create", action: (RelativePoint) -> Unit)

    fun withCreateAction(action: CreateAction)

    fun withRemoveAction(action: (Int) -> Unit)
}
