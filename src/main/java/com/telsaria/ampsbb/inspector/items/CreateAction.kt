/*
 * Action with a title, defaulting to "create", run at a screen point.
 */
package com.telsaria.ampsbb.inspector.items

import com.intellij.ui.awt.RelativePoint

interface CreateAction {
    val title: String
        get() = "create"
    fun create(actionPoint: RelativePoint)
}
