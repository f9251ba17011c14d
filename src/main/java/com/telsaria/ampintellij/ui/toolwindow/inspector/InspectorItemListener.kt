/*
 * Listener contract and message-bus topic for new values written by inspector items.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.intellij.util.messages.Topic

/**
 * Told on the project's message bus when an inspector item has written a new value.
 */
interface InspectorItemListener {

    fun onSetValue(item: InspectorModelItem<*, *>)

    companion object {
        // JvmField exposes the topic to Java as a static field.
        @JvmField
        val TOPIC: Topic<InspectorItemListener> = Topic.create("Inspector item value set", InspectorItemListener::class.java)
    }
}
