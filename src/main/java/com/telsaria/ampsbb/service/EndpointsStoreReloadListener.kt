/*
 * Declares a message-bus topic whose subscribers are asked to reload a project's endpoints when a
 * publisher calls reloadEndpoints.
 */
package com.telsaria.ampsbb.service

import com.intellij.util.messages.Topic
import kotlin.jvm.JvmField

interface EndpointsStoreReloadListener {

    fun reloadEndpoints()

    companion object {
        @JvmField
        val TOPIC: Topic<EndpointsStoreReloadListener> =
            Topic(
                "reload project endpoints",
                EndpointsStoreReloadListener::class.java
            )
    }

}
