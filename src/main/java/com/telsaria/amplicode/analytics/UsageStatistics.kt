/*
 * Passes each event, in order, to a fixed list of collectors, which holds the two default
 * collectors unless another list is given. getFUS returns the application service, or a shared
 * instance with no collectors when no application exists.
 */
package com.telsaria.amplicode.analytics

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.logger
import com.telsaria.amplicode.analytics.impl.LoggingEventsCollector
import com.telsaria.amplicode.analytics.impl.UsmonEventsCollector

/**
 * The plug-in's feature usage statistics: hands each registered event to every collector. A collector that fails is
 * logged and skipped, so recording never breaks the caller.
 */
@Service(Service.Level.APP)
class UsageStatistics internal constructor(private val collectors: List<EventsCollector>) {
    /**
     * The service container can only use this constructor; the internal one lets another list be
     * supplied.
     */
    constructor() : this(listOf(LoggingEventsCollector(), UsmonEventsCollector()))

    fun registerEvent(event: Event) {
        for (collector in collectors) {
            try {
                collector.consumeEvent(event)
            } catch (e: Exception) {
                // Control flow exceptions such as cancellation must propagate, so they also stop
                // the remaining collectors. Any other exception only skips this collector.
                if (e is ControlFlowException) throw e
                logger<UsageStatistics>().warn("Collector ${collector.javaClass.name} failed on $event", e)
            }
        }
    }

    /** Builds the event only now; a null event is not recorded. */
    fun registerEvent(eventSupplier: () -> Event?) {
        eventSupplier()?.let { registerEvent(it) }
    }
}

/** The usage statistics of the running application; with no application running, events go nowhere. */
fun getFUS(): UsageStatistics =
    if (ApplicationManager.getApplication() != null) service<UsageStatistics>() else NO_APPLICATION

/**
 * One shared no-op instance: with no collectors, registerEvent does nothing.
 */
private val NO_APPLICATION = UsageStatistics(emptyList())
