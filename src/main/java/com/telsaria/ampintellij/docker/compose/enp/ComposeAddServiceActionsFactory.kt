package com.telsaria.ampintellij.docker.compose.enp

import com.telsaria.ampintellij.docker.compose.palette.DockerComposePaletteCategories
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import org.jetbrains.yaml.psi.YAMLFile

/**
 * Builds the "add service" actions, one per image support extension, grouped by palette category.
 */
object ComposeAddServiceActionsFactory {
    fun createActions(yamlFile: YAMLFile, insertToCaret: Boolean = false): List<AnAction> {
        return serviceActions(yamlFile, insertToCaret)
    }

    private fun serviceActions(yamlFile: YAMLFile, insertToCaret: Boolean = false): List<AnAction> {
        // Categories missing from CATEGORIES_ORDER get index -1 and sort before all listed ones.
        // Categories with the same index are ordered by name in the sorted map, so each of them is
        // kept.
        return DockerImageSupport.EP_NAME.extensions
                .groupBy { it.info.category }
                .toSortedMap(compareBy({ DockerComposePaletteCategories.CATEGORIES_ORDER.indexOf(it) }, { it }))
                .mapValues { (_, value) ->
                    value.map {
                        createComposeServiceAction<Nothing>(yamlFile, it, insertToCaret)
                    }
                }.flatMap { (category, actions) ->
                    listOf(Separator(category)) + actions
                }
    }
}

/**
 * The action for a support known only as DockerImageSupport<*>: the generic action wants the
 * support's self type, which a star projection cannot name; the type argument is erased.
 */
@Suppress("UNCHECKED_CAST")
private fun <TImage : DockerImageSupport<TImage>> createComposeServiceAction(
    yamlFile: YAMLFile, container: DockerImageSupport<*>, insertToCaret: Boolean
): CreateComposeServiceAction<TImage> = CreateComposeServiceAction(yamlFile, container as TImage, insertToCaret)
