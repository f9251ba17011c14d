package com.telsaria.ampsbb.structure.configuration.configure.popup

import com.telsaria.ampsbb.configuration.SpringStarter
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface ConfigurationContributor {

    /**
     * Category such as 'Spring Data', 'Security', 'Mail', etc.
     */
    val category: String

    /**
     * Sort order for a contributor.
     */
    fun getOrder() = ConfigurationCategory.ORDER.indexOf(category) * 10

    /**
     * Every action returned by a contributor will be displayed in the category group in the configuration popup menu
     */
    fun getActions(): Collection<AnAction>

    companion object {
        val EP_NAME = ExtensionPointName.create<ConfigurationContributor>("com.telsaria.ampsbb.configurationContributor")

        fun createActions(project: Project): List<AnAction> {
            val configurationStarters = SpringStarter.EP_NAME.getExtensions(project)
            val contributors = EP_NAME.extensions
            // Starters and contributors are merged, so a category shared by both forms one group
            // under one separator.
            return (configurationStarters + contributors).groupBy { it.category }
                .entries
                .sortedBy { it.value.first().getOrder() }
                .flatMap {
                    val actions = it.value.flatMap { it.getActions() }
                    // Categories with no actions are dropped entirely, leaving no empty separator.
                    if (actions.isEmpty()) {
                        listOf()
                    } else {
                        listOf(Separator(it.key)) + actions
                    }
                }
        }
    }
}
