/*
 * Keeps a process-wide map from context id to running context: a handler registers its context
 * before starting and unregisters it afterwards, and a lookup of an id that is not present throws.
 */
package com.telsaria.ampjpb.liquibase

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The generation contexts that run now, by id: the database of a generation, the snapshot and the
 * comparator find their context through the id in the reference URL or a column attribute.
 */
class LiquibaseGenerationContextRegistry private constructor() {
    private val contexts = ConcurrentHashMap<UUID, LiquibaseGenerationContext>()

    fun registerContext(context: LiquibaseGenerationContext) {
        contexts[context.id] = context
    }

    fun unregisterContext(context: LiquibaseGenerationContext) {
        // Removes the entry only while it still maps to this context.
        contexts.remove(context.id, context)
    }

    fun get(id: UUID): LiquibaseGenerationContext =
        contexts[id] ?: throw IllegalStateException("No generation context registered as $id")

    companion object {
        // One instance serves the whole process and is created when the class loads.
        private val INSTANCE = LiquibaseGenerationContextRegistry()

        @JvmStatic
        fun getInstance(): LiquibaseGenerationContextRegistry = INSTANCE
    }
}
