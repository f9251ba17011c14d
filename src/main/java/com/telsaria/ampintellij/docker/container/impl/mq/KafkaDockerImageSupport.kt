/*
 * Adds Kafka support for Compose services across the image providers listed in
 * KafkaImage.Provider. isConfluent and isBitnami classify a service by its matched label or image
 * name, and the environment, volume and health check answers branch on that result. Confluent is
 * tested first, so it wins when both match. Ports are not fixed but parsed from the advertised
 * listeners variable, which the health check also reads to pick its bootstrap port.
 */
package com.telsaria.ampintellij.docker.container.impl.mq

import com.telsaria.ampdepl.ServiceCategories
import com.telsaria.ampintellij.docker.compose.completion.CompletionAliasGroup
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.PortInfo
import com.telsaria.ampintellij.docker.container.VolumeInfo
import com.telsaria.ampintellij.docker.images.RemoteImageRepository
import com.telsaria.ampintellij.docker.images.remoteImageRepository
import com.telsaria.ampintellij.docker.util.DockerIcons

open class KafkaDockerImageSupport : DockerImageSupport<KafkaDockerImageSupport> {

    companion object {
        const val KEY = "kafka"
    }

    override val key: String
        get() = KEY

    override val info = DockerImageSupport.Info(
        "Apache Kafka",
        icon = DockerIcons.Services.kafka,
        category = ServiceCategories.MESSAGE_BROKER,
        aliases = listOf("kafka"),
        aliasGroups = listOf(CompletionAliasGroup.MQ),
        additionalKeys = mapOf(
            "bitnami/kafka" to "Bitnami Apache Kafka",
            "confluent/kafka" to "Confluent Apache Kafka"
        )
    )

    /**
     * One image base per provider, so adding a Provider entry extends both image matching and the
     * repositories offered below.
     */
    override val imageNames: List<String> get() = KafkaImage.Provider.entries.map { it.imageBase }

    override fun imageRepositories(): List<RemoteImageRepository> = KafkaImage.Provider.entries.map {
        remoteImageRepository(it.imageBase, it.title)
    }

    /**
     * True when the label from matchingLabel is the confluent/kafka key declared in info, or when
     * the image string contains the Confluent image base; a null image only fails the second test.
     */
    fun isConfluent(serviceDescriptor: ComposeServiceDescriptor): Boolean =
        serviceDescriptor.composeService.let { it: ComposeServiceModel ->
            matchingLabel(serviceDescriptor) == "confluent/kafka" ||
                    it.image?.contains(KafkaImage.Provider.CONFLUENTINC.imageBase) == true
        }

    fun isBitnami(serviceDescriptor: ComposeServiceDescriptor): Boolean =
        serviceDescriptor.composeService.let { it: ComposeServiceModel ->
            matchingLabel(serviceDescriptor) == "bitnami/kafka" ||
                    it.image?.contains(KafkaImage.Provider.BITNAMI.imageBase) == true
        }

    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor): List<String> =
        when {
            isConfluent(serviceDescriptor) -> KafkaImage.Env.ALL_CONFLUENTINC_ENVS
            isBitnami(serviceDescriptor) -> KafkaImage.Env.ALL_BITNAMI_ENVS
            else -> emptyList()
        }

    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor): List<PortInfo> {
        val envs = serviceDescriptor.composeService.envs
        // Either variable name is accepted; if neither is set, there is nothing to derive ports
        // from.
        val advertisedListeners = envs["KAFKA_ADVERTISED_LISTENERS"]
            ?: envs["KAFKA_CFG_ADVERTISED_LISTENERS"]
            ?: return emptyList()
        val advertisedListenersMap = advertisedListeners.splitToSequence(",")
            .map { listener ->
                listener.split("://")
            }
            .mapNotNull {
                val listenerName = it[0]
                val listenerPort = it.getOrNull(1)?.substringAfterLast(":", "")
                    ?.toIntOrNull() ?: return@mapNotNull null
                listenerName to listenerPort
            }
            .toMap()
        return advertisedListenersMap.map { (name, port) ->
            PortInfo(port, name)
        }
    }

    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor): List<VolumeInfo> {
        // A service with no image gets no volume suggestion, before either provider check runs.
        if (serviceDescriptor.composeService.image == null) return emptyList()
        val dataPath = when {
            isConfluent(serviceDescriptor) -> KafkaImage.Provider.CONFLUENTINC.dataPath
            isBitnami(serviceDescriptor) -> KafkaImage.Provider.BITNAMI.dataPath
            else -> return emptyList()
        }
        return listOf(VolumeInfo(dataPath, "Data"))
    }

    override fun defaultHealthCheck(serviceDescriptor: ComposeServiceDescriptor): ServiceHealthCheckModel.Mutable? {
        val service = serviceDescriptor.composeService
        if (service.image == null) {
            return null
        }
        val serviceEnvs = service.envs
        // Bitnami images get the .sh form of the command name, kafka-topics.sh.
        var kafkaCmd = "kafka-topics"
        if (isBitnami(serviceDescriptor)) {
            kafkaCmd += ".sh"
        }
        // This port is used unless a cluster id variable is set and a localhost listener yields
        // another one.
        var port = 29092

        val confluentClusterId = serviceEnvs.containsKey("CLUSTER_ID") || serviceEnvs.containsKey("KAFKA_KRAFT_CLUSTER_ID")
        // With a cluster id but no advertised listeners, the method returns no health check at all
        // rather than falling back to 29092.
        if (confluentClusterId) {
            val advertisedListeners = serviceEnvs["KAFKA_ADVERTISED_LISTENERS"]
                ?: serviceEnvs["KAFKA_CFG_ADVERTISED_LISTENERS"]
                ?: return null
            // Port of the first localhost listener that has one
            val bootstrapServer = advertisedListeners.splitToSequence(",")
                .map { it.substringAfterLast("://", "") }
                .filter { it.isNotBlank() && it.contains("localhost") }
                .mapNotNull { it.substringAfterLast(":", "").toIntOrNull() }
                .firstOrNull()
            if (bootstrapServer != null) {
                port = bootstrapServer
            }
        }

        return ServiceHealthCheckModel.Mutable(
            "$kafkaCmd --bootstrap-server localhost:$port --list",
            interval = "30s"
        )
    }

    override fun createConfigurationDialog(composeFile: ComposeFile): KafkaDockerConfigurationDialog =
        KafkaDockerConfigurationDialog(this, composeFile)
}
