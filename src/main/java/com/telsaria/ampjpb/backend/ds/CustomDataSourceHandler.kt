/*
 * Declares a message-bus topic whose subscribers are told through dataSourcesChanged when custom
 * data sources change.
 */
package com.telsaria.ampjpb.backend.ds

import com.intellij.util.messages.Topic

import kotlin.jvm.JvmField

interface CustomDataSourceHandler {

    fun dataSourcesChanged()

    companion object {
        @JvmField
        val TOPIC: Topic<CustomDataSourceHandler> =
                Topic.create("Custom data source changed event", CustomDataSourceHandler::class.java)
    }
}
