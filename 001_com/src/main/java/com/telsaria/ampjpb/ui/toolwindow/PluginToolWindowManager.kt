package com.telsaria.ampjpb.ui.toolwindow

import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.content.Content

/**
 * Returns the first content whose component is of type R, or null; reified R is what allows the
 * runtime type check.
 */
inline fun <reified R> ToolWindow.getToolWindowContent(): Pair<Content, R>? {
    return this.contentManager.contents.asSequence().mapNotNull {
        (it.component as? R)?.let { component ->
            Pair(it, component)
        }
    }.firstOrNull()
}

inline fun <reified R> ToolWindow.hasToolWindowContent(): Boolean {
    // Does not create the content manager; false if it has not been created yet.
    return this.contentManagerIfCreated?.contents?.any { it.component is R } ?: false
}
