/*
 * Describes how an Elasticsearch compose service is recognised and configured. It gives the image
 * name, display info, port 9200, three known volumes, the environment variables it suggests and a
 * default health check. The health check is built from the service's environment, and a dedicated
 * configuration dialog is created on request.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

import com.telsaria.ampdepl.ServiceCategories
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeType
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.PortInfo
import com.telsaria.ampintellij.docker.container.VolumeInfo
import com.intellij.icons.AllIcons

class ElasticsearchDockerImageSupport : DockerImageSupport<ElasticsearchDockerImageSupport> {

    companion object {
        const val KEY = "elasticsearch"
    }

    override val key = KEY
    override val info = DockerImageSupport.Info(
            "Elasticsearch",
            AllIcons.Providers.Elasticsearch,
            ServiceCategories.DATA_STORAGE,
            listOf("elasticsearch", "elastic", "es")
    )

    override val imageNames get() = listOf("elasticsearch")

    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor): List<String> = ElasticSearchImage.Env.ALL_ENVS

    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor) = listOf(
            PortInfo(9200, "Elasticsearch")
    )

    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor) = listOf(
            VolumeInfo("/usr/share/elasticsearch/data", "Data"),
            VolumeInfo("/usr/share/elasticsearch/config/elasticsearch.yml", "Config File", ServiceVolumeType.BIND, true, false, true),
            VolumeInfo("/usr/share/elasticsearch/logs", "Logs")
    )

    override fun defaultHealthCheck(model: ComposeServiceModel): ServiceHealthCheckModel.Mutable {
        // Credentials are added only when ELASTIC_PASSWORD is set. The doubled dollar escapes
        // Compose interpolation, so the container's shell expands the variable when the check
        // runs.
        val withUser = if (model.envs.containsKey(ElasticSearchImage.Env.ELASTIC_PASSWORD)) {
            "${ElasticSearchImage.Env.ELASTIC_USER}:\$\$${ElasticSearchImage.Env.ELASTIC_PASSWORD} "
        } else {
            ""
        }
        return ServiceHealthCheckModel.Mutable("curl -u ${withUser}--fail -s http://localhost:9200 || exit 1")
    }

    override fun createConfigurationDialog(composeFile: ComposeFile) = ElasticsearchDockerServiceConfigurationDialog(this, composeFile)
}
