/*
 * Builds the palette's item list once. It holds one item per registered image support, followed by
 * the generic service, volume and network items.
 */
package com.telsaria.ampintellij.docker.compose.palette

import com.telsaria.ampintellij.docker.compose.palette.items.DockerComposeServiceItem
import com.telsaria.ampintellij.docker.compose.palette.items.GenericServiceItem
import com.telsaria.ampintellij.docker.compose.palette.items.NetworkItem
import com.telsaria.ampintellij.docker.compose.palette.items.VolumeItem
import com.telsaria.ampintellij.docker.container.DockerImageSupport

internal object DockerComposePaletteItems {

    /**
     * sortedBy is stable, so items that share a categoryOrder keep this order, with image-support
     * items ahead of the base items.
     */
    val ITEMS = (serviceItems() + baseItems())
        .sortedBy { it.categoryOrder }

    private fun baseItems() = listOf(
        GenericServiceItem(),
        VolumeItem(),
        NetworkItem()
    )

    private fun serviceItems() = DockerImageSupport.EP_NAME.extensions.map {
        DockerComposeServiceItem(it.info.category, it)
    }

}
