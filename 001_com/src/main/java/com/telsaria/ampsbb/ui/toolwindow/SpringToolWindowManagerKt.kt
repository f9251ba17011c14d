@file:JvmName("SpringToolWindowManagerKt")

package com.telsaria.ampsbb.ui.toolwindow

import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.tree.TreeUtil

/**
 * Null when there is no pane or tree; the point marks the selected node, for placing popups.
 */
val SpringToolWindowManager.selectedNodeRelativePoint: RelativePoint?
    get() = projectViewPane?.tree?.let { TreeUtil.getPointForSelection(it) }
