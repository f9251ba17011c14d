/*
 * Message-bus topic through which publishers ask every subscribed inspector to call refresh().
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop

import com.intellij.util.messages.Topic

interface InspectorRefresher {
    fun refresh()

    companion object {
        @JvmField
        val TOPIC = Topic.create("inspectorRefresher", InspectorRefresher::class.java)
    }
}
