/*
 * Defines a message-bus topic for requesting refreshes, either with the file events behind them or
 * with a callback.
 */
package com.telsaria.ampintellij.ui.structure

import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.util.messages.Topic

interface StructureViewUpdateTrigger {
    /**
     * Callers with no file events can omit the list.
     */
    fun update(events: List<VFileEvent> = ArrayList())
    fun updateWithCallback(callback: () -> Unit)

    companion object {
        @JvmField
        val TOPIC: Topic<StructureViewUpdateTrigger> = Topic.create(
            "StructureViewUpdate",
            StructureViewUpdateTrigger::class.java
        )
    }
}
