/*
 * Funnels persistence-unit modifications and data-source changes into one action, publishing
 * StructureViewUpdateTrigger.update on the project message bus.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure

import com.telsaria.ampintellij.ui.structure.StructureViewUpdateTrigger
import com.telsaria.ampjpb.backend.ds.CustomDataSourceHandler
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitModifiedHandler
import com.telsaria.ampjpb.config.PersistenceUnit
import com.intellij.openapi.project.Project

class JpaStructureUpdateListener(val project: Project) :
    PersistenceUnitModifiedHandler,
    CustomDataSourceHandler {

    override fun modified(persistenceUnits: List<PersistenceUnit>) {
        update()
    }

    override fun dataSourcesChanged() {
        update()
    }

    private fun update() {
        // syncPublisher delivers to subscribers on the calling thread before returning, and the
        // list of modified units is not passed on.
        project.messageBus
            .syncPublisher(StructureViewUpdateTrigger.TOPIC)
            .update()
    }
}
