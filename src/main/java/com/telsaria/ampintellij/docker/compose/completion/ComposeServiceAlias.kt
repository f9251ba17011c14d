/*
 * Pairs a Docker image support with an optional callback that adjusts a service configuration
 * dialog, so a Compose service alias is tied to one image type.
 */
package com.telsaria.ampintellij.docker.compose.completion

import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog

class ComposeServiceAlias<TImage : DockerImageSupport<TImage>>(
    val imageSupport: DockerImageSupport<TImage>,
    val dialogCustomization: ((DockerServiceConfigurationDialog<*>) -> Unit)? = null,
) {

    companion object {

        /**
         * Finds the image support among the registered extensions by the reified class and fails
         * when none is registered.
         */
        inline fun <reified TImage : DockerImageSupport<TImage>> instance(
            noinline dialogCustomization: (DockerServiceConfigurationDialog<*>) -> Unit,
        ): ComposeServiceAlias<TImage> = ComposeServiceAlias(
            DockerImageSupport.EP_NAME.findExtensionOrFail(TImage::class.java),
            dialogCustomization
        )
    }
}
