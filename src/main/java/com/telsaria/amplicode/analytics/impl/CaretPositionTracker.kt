/*
 * Refreshes the shared session whenever a caret moves, without reading where it moved to.
 */
package com.telsaria.amplicode.analytics.impl

import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener

internal class CaretPositionTracker : CaretListener {
    override fun caretPositionChanged(event: CaretEvent) {
        SessionHolder.getInstance().updateSession()
    }
}
