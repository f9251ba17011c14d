/*
 * Holds the palette category for plain compose elements and the full category order, which puts
 * that category after every shared service category.
 */
package com.telsaria.ampintellij.docker.compose.palette

import com.telsaria.ampdepl.ServiceCategories
import com.telsaria.ampintellij.docker.msg.DockerBundle

internal object DockerComposePaletteCategories {
    val COMPOSE_ELEMENTS = DockerBundle.message("docker.palette.common")

    val CATEGORIES_ORDER = ServiceCategories.CATEGORIES_ORDER + listOf(COMPOSE_ELEMENTS)
}
