package com.telsaria.amplicode.analytics

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

/**
 * One usage event: its kind, the project it happened in (if any) and its parameters.
 */
class Event(
    val id: AmplicodeStatisticsEvents,
    val project: Project?,
    val eventParams: Map<String, Any?>,
) {
    companion object
}

/**
 * Records an event of kind [event] with the given parameters and returns it.
 */
fun Event.Companion.register(event: AmplicodeStatisticsEvents, project: Project?, vararg params: Pair<String, Any?>): Event {
    val registered = Event(event, project, linkedMapOf(*params))
    Logger.getInstance(Event::class.java).debug("Event ${event.value}: ${registered.eventParams}")
    return registered
}
