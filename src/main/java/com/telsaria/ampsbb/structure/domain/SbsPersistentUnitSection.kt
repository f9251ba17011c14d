/*
 * Persistence unit node whose searches are limited to its NodeScope. When the settings allow it,
 * the node shows the unit's module name as its location string.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitSection
import com.telsaria.ampsbb.structure.asSpringBuddySettings
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

class SbsPersistentUnitSection(project: Project, persistenceUnit: PersistenceUnit, val nodeScope: NodeScope, settings: ViewSettings) : PersistenceUnitSection(project, persistenceUnit, settings) {

    /**
     * The scope is read from nodeScope each time this property is accessed, and no value is
     * stored.
     */
    override val searchScope: GlobalSearchScope get() = nodeScope.navigatorGlobalSearchScope

    override fun update(presentation: PresentationData) {
        val sbbSettings = settings.asSpringBuddySettings()
        // A null result from asSpringBuddySettings leaves the location unset. The location is
        // assigned before super.update runs.
        if (sbbSettings?.showElementModule() == true) {
            presentation.locationString = value.moduleName
        }
        super.update(presentation)
    }

}
