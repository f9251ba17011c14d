/*
 * Helpers for designer actions: a key under which an editor holds its open inspector popup, and
 * checks of whether an action event came from a designer gutter icon's popup.
 */
@file:JvmName("DesignerActionUtils")

package com.telsaria.ampintellij.ui.toolwindow.inspector.item

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Key

/** The inspector popup open on an editor; null while none is shown. */
@JvmField
val INSPECTOR_POPUP: Key<JBPopup> = Key.create("com.telsaria.ampintellij.inspector.popup")

/** The place of the actions a designer gutter icon shows in its popup. */
const val GUTTER_ICON_PLACE = "ICON_NAVIGATION_SECONDARY_BUTTON"

/** True when the action was chosen from a gutter icon's popup. */
fun isFromGutterIcon(e: AnActionEvent): Boolean =
    e.place == GUTTER_ICON_PLACE || e.place == ActionPlaces.getActionGroupPopupPlace(GUTTER_ICON_PLACE)

/**
 * The plain function, this extension and the property getter would share one JVM signature, so
 * each gets its own JVM name; all three give the same answer.
 */
@JvmName("isFromGutterIconEvent")
fun AnActionEvent.isFromGutterIcon(): Boolean = isFromGutterIcon(this)

val AnActionEvent.isFromGutterIcon: Boolean
    @JvmName("isEventFromGutterIcon") get() = isFromGutterIcon(this)
