/*
 * Runs a cancellable background task that retags a local image and pushes it. run splits
 * targetImage into a repository and a tag and tags image under them through a local Docker client.
 * It then pushes that repository and tag, attaching auth only when the registry config has a
 * provider. run blocks until the push finishes, and the client is closed when run ends.
 */
package com.telsaria.ampintellij.docker.registry.push

import com.telsaria.ampintellij.docker.client.DockerClientProvider
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.registry.DockerRegistryConfig
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project

/**
 * Tags the local image as targetImage ("repository[:tag]", "latest" when no tag is given) and
 * pushes it to the registry with the registry's credentials; progress and errors come through
 * DockerPushResultCallback.
 */
class DockerPushTask(
    project: Project,
    private val image: String,
    private val targetImage: String,
    private val registry: DockerRegistryConfig
) : Task.Backgroundable(project, DockerBundle.message("push.dialog.title"), true) {

    override fun run(indicator: ProgressIndicator) {
        // A colon after the last slash separates the tag; one before it belongs to a registry
        // host with a port.
        val tagSeparator = targetImage.lastIndexOf(':').takeIf { it > targetImage.lastIndexOf('/') }
        // For "localhost:5000/app" the only colon comes before the last slash, so the repository
        // is the whole string and the tag is "latest". "localhost:5000/app:1.2" gives
        // "localhost:5000/app" and "1.2".
        val repository = tagSeparator?.let { targetImage.substring(0, it) } ?: targetImage
        val tag = tagSeparator?.let { targetImage.substring(it + 1) } ?: "latest"

        DockerClientProvider.getInstance().createLocalDockerClient().use { client ->
            client.tagImageCmd(image, repository, tag).exec()
            val pushCommand = client.pushImageCmd(repository).withTag(tag)
            registry.provider?.authConfig(registry)?.let { pushCommand.withAuthConfig(it) }
            // awaitCompletion blocks this background thread until the push finishes or fails.
            pushCommand.exec(DockerPushResultCallback(targetImage, indicator)).awaitCompletion()
        }
    }
}
