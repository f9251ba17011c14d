/*
 * Sends the IDE-start statistics event for the first project on which this activity instance runs,
 * and does nothing for later projects.
 */
package com.telsaria.amplicode.analytics.impl.registrars

import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import java.util.concurrent.atomic.AtomicBoolean

internal class IdeaStartRegistrar : ProjectActivity {

    private val isReported: AtomicBoolean = AtomicBoolean(false)

    override suspend fun execute(project: Project) {
        // getAndSet flips the flag atomically, so even when several projects run execute
        // concurrently, only one call sees false and sends the event.
        val isReported = isReported.getAndSet(true)
        if (isReported) return

        Event.register(
            event = AmplicodeStatisticsEvents.IDEA_START,
            project = project,
        )
    }

}
