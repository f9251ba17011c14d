/*
 * Plugs the URL contributor into Search Everywhere. Availability defers to the contributor's
 * Spring Web check, and each call creates a new contributor for the event's project.
 */
package com.telsaria.ampsbb.searcheverywhere

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

class UrlSearchEverywhereContributorFactory : SearchEverywhereContributorFactory<UrlNavigationItem> {
    override fun isAvailable(project: Project?): Boolean {
        return UrlSearchEverywhereContributor.isAvailable(project)
    }

    override fun createContributor(initEvent: AnActionEvent): SearchEverywhereContributor<UrlNavigationItem> {
        // The !! throws if the event carries no project.
        return UrlSearchEverywhereContributor(initEvent.project!!)
    }
}
