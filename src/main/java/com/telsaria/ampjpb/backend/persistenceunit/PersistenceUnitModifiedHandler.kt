/*
 * Listener contract for persistence unit changes, published on a message bus topic whose
 * subscribers receive the list of modified units.
 */
package com.telsaria.ampjpb.backend.persistenceunit

import com.telsaria.ampjpb.config.PersistenceUnit
import com.intellij.util.messages.Topic

interface PersistenceUnitModifiedHandler {

    fun modified(persistenceUnits: List<PersistenceUnit>)

    companion object {
        val PERSISTENCE_UNIT_MODIFIED_TOPIC: Topic<PersistenceUnitModifiedHandler> =
                Topic.create("Persistence unit changed event", PersistenceUnitModifiedHandler::class.java)
    }
}
