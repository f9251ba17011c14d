/*
 * Describes the mongo-express image to the Docker tooling: its identity, three aliases, its web
 * port, a default health check, the variable names from MongoExpressImage to suggest, and its
 * configuration dialog. The image name and one alias both come from MongoExpressImage.NAME, so
 * changing that constant changes both.
 */
package com.telsaria.ampintellij.docker.container.impl.tool

import com.telsaria.ampdepl.ServiceCategories
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.PortInfo
import com.telsaria.ampintellij.docker.util.DockerIcons

class MongoExpressDockerImageSupport : DockerImageSupport<MongoExpressDockerImageSupport> {
    companion object {
        const val KEY = "mongoexpress"
    }

    override val key: String = KEY

    /**
     * The aliases are the key "mongoexpress", the image name "mongo-express" and the short form
     * "me".
     */
    override val info = DockerImageSupport.Info(
            name = "mongo-express",
            icon = DockerIcons.Services.mongoExpress,
            category = ServiceCategories.TOOLS,
            aliases = listOf(
                    KEY,
                    MongoExpressImage.NAME,
                    "me"
            )
    )

    /**
     * The same port is returned for every descriptor, and unlike Kafka-UI no defaultPublishPort is
     * set here.
     */
    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor): List<PortInfo> {
        return listOf(
                PortInfo(
                        value = 8081,
                        name = "mongo-express",
                        openInBrowser = true
                )
        )
    }

    /**
     * Checks the /status path on container port 8081, the port listed in knownPorts. A single
     * failed wget makes the command exit nonzero, and the 60s start period holds off counting
     * failures while the app starts.
     */
    override fun defaultHealthCheck(model: ComposeServiceModel): ServiceHealthCheckModel.Mutable {
        return ServiceHealthCheckModel.Mutable(
                test = "wget --no-verbose --tries=1 --spider http://localhost:8081/status || exit -1",
                startPeriod = "60s"
        )
    }

    /**
     * Builds a new list on each read, holding only the shared image name.
     */
    override val imageNames: List<String> get() = listOf(MongoExpressImage.NAME)

    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor) = MongoExpressImage.Env.ALL_ENVS

    override fun createConfigurationDialog(composeFile: ComposeFile): MongoExpressConfigurationDialog {
        return MongoExpressConfigurationDialog(this, composeFile)
    }
}
