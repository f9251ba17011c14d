/*
 * Lists local Docker images as repository:tag strings, excluding dangling ones, by running image
 * ls through DockerCliExecutorHolder; one shared instance serves them with a localized title.
 */
package com.telsaria.ampintellij.docker.container

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.ui.DockerCliExecutorHolder
import kotlinx.coroutines.runBlocking

class LocalImageProvider private constructor() {

    val title: String = DockerBundle.message("docker.image.combobox.local")

    /**
     * Any failure while listing yields an empty set rather than an exception.
     */
    fun loadImages() = kotlin.runCatching { getLocalImages() }.getOrElse { emptySet() }

    companion object {
        val INSTANCE = LocalImageProvider()

        private fun getLocalImages() = runBlocking {
            DockerCliExecutorHolder.run(
                arrayOf("image", "ls",
                    "--format={{.Repository}}:{{.Tag}}",
                    "--filter", "dangling=false"
                ),
            ) { images ->
                images.map { it.trim() }.toSet()
            }
        }
    }

}
