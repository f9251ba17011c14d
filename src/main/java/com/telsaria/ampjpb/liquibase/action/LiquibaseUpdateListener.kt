/*
 * Defines a message-bus topic and callback that tell subscribers a Liquibase update process for a
 * relational store has terminated.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.intellij.execution.process.ProcessEvent
import com.intellij.util.messages.Topic

interface LiquibaseUpdateListener {
    companion object {
        val TOPIC = Topic.create("Liquibase update event", LiquibaseUpdateListener::class.java)
    }

    fun processTerminated(dataStore: AbstractRdbmsStore, event: ProcessEvent)
}
