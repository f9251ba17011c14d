/*
 * Derives Kafka settings from compose service models. It finds the image provider by a substring
 * of the image name, maps bare setting names to that provider's environment variable names, and
 * reads those variables to get a cluster name or an inter-broker service:port string. Every lookup
 * depends on getProviderFromImage: when it finds no provider, the lookups return null or the plain
 * service name. It also generates random cluster ids.
 */
package com.telsaria.ampintellij.docker.container.impl.mq

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import java.nio.ByteBuffer
import java.util.Base64
import java.util.UUID

object KafkaUtils {

    // CLUSTER_ID is not prefixed by provider; other envs use the provider prefix
    fun getEnvForProvider(provider: KafkaImage.Provider, env: String): String {
        if (env == "CLUSTER_ID") {
            // For any provider other than CONFLUENTINC the name becomes KAFKA_KRAFT_CLUSTER_ID,
            // whatever that provider's prefix is.
            return if (provider == KafkaImage.Provider.CONFLUENTINC) {
                env
            } else {
                "KAFKA_KRAFT_$env"
            }
        }
        return "${provider.prefix}_$env"
    }

    fun getClusterName(kafkaService: ComposeServiceModel?): String? {
        kafkaService ?: return null
        val provider = getProviderFromImage(kafkaService.image) ?: return null
        val clusterEnv = getEnvForProvider(provider, "CLUSTER_ID")
        val zookeeperEnv = getEnvForProvider(provider, "ZOOKEEPER_CONNECT")
        // An explicit cluster id wins; otherwise the name is built from the first ZooKeeper host,
        // e.g. "zk:2181" gives "zk_cluster".
        return if (kafkaService.envs.containsKey(clusterEnv)){
            kafkaService.envs[clusterEnv]
        } else if (kafkaService.envs.containsKey(zookeeperEnv)){
            "${kafkaService.envs[zookeeperEnv]?.split(":")?.first()}_cluster"
        } else {
            null
        }
    }

    fun getProviderFromImage(image: String?): KafkaImage.Provider?{
        image ?: return null
        // CONFLUENTINC is checked first, so an image that matches both bases counts as Confluent.
        return if (image.contains(KafkaImage.Provider.CONFLUENTINC.imageBase)) {
            KafkaImage.Provider.CONFLUENTINC
        } else if (image.contains(KafkaImage.Provider.BITNAMI.imageBase)){
            KafkaImage.Provider.BITNAMI
        } else {
            null
        }
    }

    fun getKafkaListServicePort(
        serviceDescriptors: Map<String, ComposeServiceDescriptor>,
        serviceNames: List<String>
    ): List<String> {
        // Names without a descriptor pass through unchanged; mapNotNull drops a name only when its
        // map entry holds a null descriptor.
        return serviceNames.mapNotNull { serviceName ->
            if (serviceDescriptors.containsKey(serviceName)) {
                serviceDescriptors[serviceName]?.let { getKafkaServicePort(serviceName, it.composeService) }
            } else {
                serviceName
            }
        }
    }

    fun getKafkaServicePort(serviceName: String, model: ComposeServiceModel): String {
        val provider = getProviderFromImage(model.image) ?: return serviceName
        val brokerNameProtocol =
            model.envs[getEnvForProvider(provider, "INTER_BROKER_LISTENER_NAME")] ?: return serviceName
        val advertisedListener = model.envs[getEnvForProvider(provider, "ADVERTISED_LISTENERS")] ?: return serviceName
        val advertisedPort = advertisedListener.split(",")
            .mapNotNull {
                val url = it.split(":")
                val protocol = url.first()
                if (protocol == brokerNameProtocol) {
                    url.last()
                } else {
                    null
                }
            }
            .firstOrNull()
            ?: return serviceName
        return "$serviceName:$advertisedPort"
    }

    // Random UUID encoded as unpadded URL-safe Base64
    fun generateClusterId(): String {
        val uuid = UUID.randomUUID()
        // ByteBuffer writes big-endian, most significant half first; the 16 bytes encode to 22
        // characters.
        val uuidBytes = ByteBuffer.wrap(ByteArray(16))
        uuidBytes.putLong(uuid.mostSignificantBits)
        uuidBytes.putLong(uuid.leastSignificantBits)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(uuidBytes.array())
    }

}
