/*
 * Lets settings pages announce over the application message bus that they were applied.
 * Subscribers implement onApply and register on TOPIC, and both fireApplied forms publish the same
 * event.
 */
package com.telsaria.ampintellij.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

/** Told when a settings page of the plug-in has been applied; the project is null for the application's settings. */
interface SettingsConfigurableListener {
    fun onApply(configurable: Configurable, project: Project?)

    companion object {
        // JvmField exposes TOPIC to Java as a static field. TO_CHILDREN also delivers
        // application-bus events to subscribers on project buses.
        @JvmField
        val TOPIC = Topic(SettingsConfigurableListener::class.java, Topic.BroadcastDirection.TO_CHILDREN)
    }
}

/** Tells the listeners that this settings page has been applied. */
@JvmName("fireAppliedBy")
fun Configurable.fireApplied(project: Project? = null) = fireApplied(this, project)

/** Tells the listeners that the settings page has been applied. */
fun fireApplied(configurable: Configurable, project: Project? = null) {
    // syncPublisher calls every subscriber on this thread before it returns.
    ApplicationManager.getApplication().messageBus.syncPublisher(SettingsConfigurableListener.TOPIC).onApply(configurable, project)
}
