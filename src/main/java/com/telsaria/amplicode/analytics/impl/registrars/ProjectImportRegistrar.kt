/*
 * After every project sync, queues a Spring project statistics event that records whether the
 * project is a Spring Boot project.
 */
package com.telsaria.amplicode.analytics.impl.registrars

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.telsaria.ampsbb.listener.ProjectSyncListener
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project

class ProjectImportRegistrar(private val project: Project) : ProjectSyncListener {

    override fun afterSync() {
        // smartInvokeLater delays the event until the project is out of dumb mode, so
        // isSpringBootProject runs after indexing instead of during it.
        DumbService.getInstance(project).smartInvokeLater {
            Event.register(
                event = AmplicodeStatisticsEvents.SPRING_PROJECT,
                project = project,
                "is_spring_boot" to HProjectUtils.isSpringBootProject(project),
            )
        }
    }

}
