/*
 * Defines a listener interface and its message-bus topic; publishers call afterNodeSelected on
 * every subscriber, passing the pane.
 */
package com.telsaria.ampintellij.ui.structure

import com.intellij.util.messages.Topic

interface StructureViewNodeSelectionListener {

    fun afterNodeSelected(pane: HProjectViewPane)

    companion object {
        val TOPIC: Topic<StructureViewNodeSelectionListener> =
            Topic.create("StructureNodeSelectedByActionListener", StructureViewNodeSelectionListener::class.java)
    }
}
