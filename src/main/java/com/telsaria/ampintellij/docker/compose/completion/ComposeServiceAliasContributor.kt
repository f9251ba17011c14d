/*
 * Gathers the service aliases that every registered contributor supplies for a project and merges
 * them by alias name.
 */
package com.telsaria.ampintellij.docker.compose.completion

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface ComposeServiceAliasContributor {

    companion object {

        val EP_NAME = ExtensionPointName<ComposeServiceAliasContributor>(
            "com.telsaria.ampintellij.docker.compose.completion.aliasContributor"
        )

        /**
         * Each contributor's map is flattened into pairs and grouped, so a name such as "db" given
         * by two contributors maps to a two-element list in extension order.
         */
        fun aliases(project: Project): Map<String, List<ComposeServiceAlias<*>>> = EP_NAME.extensionList
            .flatMap { it.aliases(project).toList() }
            .groupBy({ it.first }, { it.second })
    }

    fun aliases(project: Project): Map<String, ComposeServiceAlias<*>>
}
