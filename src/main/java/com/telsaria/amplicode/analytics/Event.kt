/*
 * Holds immutable usage events: a kind, an optional project and ordered parameters. withParams
 * makes changed copies. register either builds an event or takes a finished one and hands it to
 * getFUS, which passes it to every collector.
 */
package com.telsaria.amplicode.analytics

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

/**
 * One usage event: its kind, the project it happened in (if any) and its parameters.
 */
class Event(
    val id: AmplicodeStatisticsEvents,
    val project: Project?,
    val eventParams: Map<String, Any?>,
) {
    /**
     * Pairs go into a linked map in the given order; with a repeated key, the later value wins but
     * keeps the first key's place.
     */
    constructor(id: AmplicodeStatisticsEvents, project: Project?, vararg params: Pair<String, Any?>) :
        this(id, project, linkedMapOf(*params))

    /**
     * An event without a project prints "project=null".
     */
    override fun toString(): String = "Event(${id.value}, project=${project?.name}, params=$eventParams)"

    companion object {
        /** Where a lookup element keeps the event its selection records. */
        internal val KEY: Key<Event> = Key.create("amplicode.analytics.event")
    }
}

/** A copy of this event with [params] added to (or replacing) its parameters. */
fun Event.withParams(vararg params: Pair<String, Any?>): Event = Event(id, project, eventParams + params)

/**
 * Records an event of kind [event] with the given parameters and returns it.
 */
fun Event.Companion.register(event: AmplicodeStatisticsEvents, project: Project?, vararg params: Pair<String, Any?>): Event =
    Event(event, project, *params).also { register(it) }

/** Hands [event] to the collectors. */
fun register(event: Event) {
    getFUS().registerEvent(event)
}
