/*
 * Suggests adding a pgAdmin service when the compose file has a service with image key "postgres"
 * and no service with key "pgadmin". Any existing pgAdmin service suppresses the suggestion
 * entirely. The dialog customizer passes the names of every postgres service, not only the current
 * one, to the pgAdmin dialog.
 */
package com.telsaria.ampintellij.docker.compose.suggestions.contributor

import com.telsaria.ampintellij.docker.compose.suggestions.ComposeServiceSuggestion
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.container.impl.tool.PgAdminDockerConfigurationDialog
import com.telsaria.ampintellij.docker.msg.DockerBundle

class PgAdminComposeSuggestionContributor : RelatedServicesComposeSuggestionContributor() {
    private val pgAdminDockerImageSupport = DockerImageSupport
        .withKey("pgadmin")

    override fun getRelatedServices(
        service: ComposeServiceDescriptor,
        servicesByImageSupport: Map<String, List<ComposeServiceDescriptor>>
    ): List<ComposeServiceSuggestion> {

        // Checked first, so a file with any pgAdmin service gets no suggestion whatever the
        // current service is.
        if (servicesByImageSupport.containsKey("pgadmin")) {
            return emptyList()
        }

        // Services without a recognised image support produce nothing.
        val imageSupport = service.imageSupport ?: return emptyList()

        if (imageSupport.key == "postgres") {
            val postgresServices = servicesByImageSupport["postgres"]
                ?: emptyList()
            // With services "db1" and "db2" both names reach the dialog, whichever one triggered
            // the suggestion.
            val postgresServiceNames = postgresServices.map { it.name }
            val longDescription = DockerBundle.message(
                "dependent.suggestions.description",
                imageSupport.info.name,
                pgAdminDockerImageSupport.info.name
            )

            val action = { dialog: DockerServiceConfigurationDialog<*> ->
                if (dialog is PgAdminDockerConfigurationDialog) {
                    dialog.setDbServicesProp(postgresServiceNames)
                }
                Unit
            }

            return listOf(
                ComposeServiceSuggestion(
                    "dependent_pgadmin",
                    pgAdminDockerImageSupport,
                    dialogCustomizer = action,
                    description = longDescription
                )
            )
        }

        return emptyList()
    }
}
