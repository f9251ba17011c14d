/*
 * Suggests a Mongo Express service for each Mongo service with image key "mongo" that no existing
 * Mongo Express service points at. getRelatedServices filters on the image support type and key,
 * and throwable does the matching and builds the suggestion. A Mongo Express service counts as
 * pointing at a Mongo service when the host in ME_CONFIG_MONGODB_URL, or failing that
 * ME_CONFIG_MONGODB_SERVER, equals that service's name. The suggestion's dialog customizer fills
 * the Mongo Express dialog with the model of the matched Mongo service.
 */
package com.telsaria.ampintellij.docker.compose.suggestions.contributor

import com.telsaria.ampintellij.docker.compose.suggestions.ComposeServiceSuggestion
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.container.impl.datastore.MongoDockerImageSupport
import com.telsaria.ampintellij.docker.container.impl.tool.MongoExpressConfigurationDialog
import com.telsaria.ampintellij.docker.msg.DockerBundle
import java.util.regex.Pattern

class MongoExpressComposeSuggestionContributor : RelatedServicesComposeSuggestionContributor() {
    /**
     * Looked up once per contributor instance and used for the suggested image and its display
     * name.
     */
    private val mongoExpressDockerImageSupport = DockerImageSupport
        .withKey("mongoexpress")

    override fun isUniqueForEachService(): Boolean {
        return true
    }

    override fun getRelatedServices(
        service: ComposeServiceDescriptor,
        servicesByImageSupport: Map<String, List<ComposeServiceDescriptor>>
    ): List<ComposeServiceSuggestion> {
        val imageSupport = service.imageSupport

        if (imageSupport is MongoDockerImageSupport) {
            if (imageSupport.key == "mongo") {
                return throwable(servicesByImageSupport, service, imageSupport)
            }
        }

        return emptyList()
    }

    private fun getHostFromConnection(connection: String?): String? {
        if (connection == null) {
            return null
        }

        val pattern = Pattern.compile("(?<=//)(?:[^/@]+@)?([^/:]+)")
        val matcher = pattern.matcher(connection)
        return if (matcher.find()) matcher.group(1) else null
    }

    private fun throwable(
        servicesByImageSupport: Map<String, List<ComposeServiceDescriptor>>,
        currentService: ComposeServiceDescriptor,
        imageSupport: MongoDockerImageSupport
    ): List<ComposeServiceSuggestion> {
        // The URL variable takes precedence: when it is present but its host cannot be parsed, the
        // result is null and ME_CONFIG_MONGODB_SERVER is not consulted.
        val existingMongoExpress = servicesByImageSupport["mongoexpress"]
            ?.firstOrNull { service ->
                val envs = service.composeService.envs
                val mongoServer = if (envs.containsKey("ME_CONFIG_MONGODB_URL")) {
                    val url = envs["ME_CONFIG_MONGODB_URL"]
                    getHostFromConnection(url)
                } else {
                    if (envs.containsKey("ME_CONFIG_MONGODB_SERVER")) {
                        envs["ME_CONFIG_MONGODB_SERVER"]
                    } else {
                        null
                    }
                }

                // Exact, case-sensitive match on the service name; a null host never matches.
                mongoServer == currentService.name
            }

        if (existingMongoExpress == null) {
            // The key contains the service name, so two Mongo services named "db1" and "db2" get
            // two separate suggestions.
            val key = "dependent_mongoexpress_for_${currentService.name}"
            val desc = DockerBundle.message(
                "suggestions.add.service.for",
                mongoExpressDockerImageSupport.info.name,
                currentService.name
            )

            val longDescription = DockerBundle.message(
                "dependent.suggestions.description",
                imageSupport.info.name,
                mongoExpressDockerImageSupport.info.name
            )

            // Acts only when the opened dialog is a MongoExpressConfigurationDialog; any other
            // dialog is left unchanged.
            val action = { dialog: DockerServiceConfigurationDialog<*> ->
                if (dialog is MongoExpressConfigurationDialog) {
                    dialog.setDbService(imageSupport.getModel(currentService))
                }
                Unit
            }

            return listOf(
                ComposeServiceSuggestion(
                    key,
                    imageSupport = mongoExpressDockerImageSupport,
                    actionText = desc,
                    description = longDescription,
                    dialogCustomizer = action,
                )
            )
        }

        return emptyList()
    }
}
