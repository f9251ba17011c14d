/*
 * Refreshes the shared session on scrolling, ignoring visible-area events that keep the viewport's
 * origin.
 */
package com.telsaria.amplicode.analytics.impl

import com.intellij.openapi.editor.event.VisibleAreaEvent
import com.intellij.openapi.editor.event.VisibleAreaListener

internal class EditorScrollListener : VisibleAreaListener {
    override fun visibleAreaChanged(visibleAreaEvent: VisibleAreaEvent) {
        if (!didChange(visibleAreaEvent)) return
        SessionHolder.getInstance().updateSession()
    }

    private fun didChange(visibleAreaEvent: VisibleAreaEvent): Boolean {
        val oldRect = visibleAreaEvent.oldRectangle ?: return true
        val newRect = visibleAreaEvent.newRectangle

        // Only the top-left corner is compared, so widening the view from 800 to 1000 pixels at
        // the same x and y updates nothing.
        return newRect.x != oldRect.x || newRect.y != oldRect.y
    }
}
