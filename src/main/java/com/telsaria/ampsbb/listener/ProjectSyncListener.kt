/*
 * Declares a message-bus topic named "Project imported". Its subscribers implement afterSync,
 * which publishers call.
 */
package com.telsaria.ampsbb.listener

import com.intellij.util.messages.Topic

interface ProjectSyncListener {
    fun afterSync()

    companion object {
        val TOPIC: Topic<ProjectSyncListener> = Topic.create("Project imported", ProjectSyncListener::class.java)
    }
}
