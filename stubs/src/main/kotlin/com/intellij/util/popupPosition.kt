// Stand-in for the IntelliJ Platform's getBestPopupPosition: where a popup for an action context is shown.
@file:JvmName("PopupUtilKt")

package com.intellij.util

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.ui.awt.RelativePoint
import java.awt.GraphicsEnvironment
import java.awt.MouseInfo
import java.awt.Point

/** The center of the context component, or the mouse position where there is none. */
fun getBestPopupPosition(context: DataContext): RelativePoint {
    val component = PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(context)
    if (component != null && component.isShowing) return RelativePoint.getCenterOf(component)
    if (GraphicsEnvironment.isHeadless()) return RelativePoint.fromScreen(Point())
    return RelativePoint.fromScreen(MouseInfo.getPointerInfo()?.location ?: Point())
}
