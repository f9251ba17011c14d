/*
 * Project-level message bus topic. Listeners on it implement reloadSchemas to be told to reload
 * database schemas.
 */
package com.telsaria.ampsbb.structure.domain

import com.intellij.util.messages.Topic
import kotlin.jvm.JvmField

interface SchemaProviderReloadListener {

    fun reloadSchemas()

    companion object {

        @JvmField
        @Topic.ProjectLevel
        val TOPIC = Topic("reload db schemas", SchemaProviderReloadListener::class.java)
    }
}
