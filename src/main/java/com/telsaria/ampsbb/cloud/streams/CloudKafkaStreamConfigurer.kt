/*
 * Writes Spring Cloud Stream Kafka settings into a module's property source and adds the matching
 * build dependencies, with the model supplying every value. doConfigure writes the properties
 * first and then the dependencies. The model's binder type picks both the property key prefix and
 * which binder dependency is added. Each optional setting is passed together with its value from
 * CloudKafkaStreamModel.DEFAULT. The last step registers a Spring Cloud version property and a BOM
 * that reads its version from that property.
 */
package com.telsaria.ampsbb.cloud.streams

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.cloud.client.SpringCloudVersionSuggester
import com.telsaria.ampsbb.cloud.client.suggestForModule
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.model.dependency.BuildProperty
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.DeclaredBomModel

class CloudKafkaStreamConfigurer(hModule: HModule,
                                 val model: CloudKafkaStreamModel,
                                 override val propertySource: PropertySource?
) : SpringModuleConfigurer(hModule) {

    override fun doConfigure() {
        writeProperties()
        addDependencies()
    }

    private fun writeProperties() {
        // Any binder type other than APACHE_KAFKA takes the Kafka Streams branch, and with the
        // current enum that means only KAFKA_STREAMS.
        if (model.binderType == BinderType.APACHE_KAFKA) {
            writeApacheKafkaProperties()
        } else {
            writeKafkaStreamsProperties()
        }
    }

    private fun writeApacheKafkaProperties() {
        val default = CloudKafkaStreamModel.DEFAULT

        // When propertySource is null, no properties are written, but dependencies are still added
        // by doConfigure.
        propertySource?.run {
            updateOrDeleteProperty("spring.cloud.stream.kafka.binder.brokers", model.brokerUrl)
            // The booleans are turned into strings so they match the string form of the default.
            // For example, autoCreateTopic true becomes "true", which equals
            // default.autoCreateTopic.
            updateOrDeleteProperty("spring.cloud.stream.kafka.binder.autoCreateTopics", model.autoCreateTopic.toString(), defaultValue = default.autoCreateTopic.toString())
            updateOrDeleteProperty("spring.cloud.stream.kafka.binder.autoAddPartitions", model.autoAddPartitions.toString(), defaultValue = default.autoAddPartitions.toString())
            updateOrDeleteProperty("spring.cloud.stream.kafka.binder.minPartitionCount", model.minPartitionCount, defaultValue = default.minPartitionCount)
        }
    }

    private fun writeKafkaStreamsProperties() {
        val default = CloudKafkaStreamModel.DEFAULT

        propertySource?.run {
            updateOrDeleteProperty("spring.cloud.stream.kafka.streams.binder.brokers", model.brokerUrl)
            // A null serde passes null for its fully qualified name to updateOrDeleteProperty.
            updateOrDeleteProperty("spring.cloud.stream.kafka.streams.binder.configuration.default.key.serde", model.keySerde?.fqn)
            updateOrDeleteProperty("spring.cloud.stream.kafka.streams.binder.configuration.default.value.serde", model.valueSerde?.fqn)

            // The model's own constructor default for commitInterval is "" while DEFAULT holds
            // "30000", so a fresh model never matches this default value.
            updateOrDeleteProperty("spring.cloud.stream.kafka.streams.binder.configuration.commit.interval.ms", model.commitInterval, defaultValue = default.commitInterval)
        }
    }

    private fun addDependencies() {
        // The list always holds the cloud streams dependency plus exactly one binder dependency.
        listOf<CandidateDependency>().toMutableList().apply {
            CandidateDependencies.Spring.Cloud.cloudStreams.let(::add)
            if (model.binderType == BinderType.APACHE_KAFKA) {
                CandidateDependencies.Spring.Cloud.apacheKafka.let(::add)
            } else {
                CandidateDependencies.Spring.Cloud.kafkaStreams.let(::add)
            }
        }
            .filter { !buildSystem.hasResolvedDependency(it) }
            .forEach(buildSystem::addDependency)

        // This runs even when every dependency was already present.
        addSpringCloudVersion()
    }

    private fun addSpringCloudVersion() {
        val propertyName = "springCloudVersion"
        val property = BuildProperty (
            propertyName,
            "spring-cloud.version",
            SpringCloudVersionSuggester.suggestForModule(buildSystem.mutate() as BuildSystemModule, "2022.0.4"))
        buildSystem.properties.add(property)

        // The BOM version is looked up through the property added just above, so the property has
        // to be added first.
        buildSystem.declaredBoms.add(DeclaredBomModel("org.springframework.cloud", "spring-cloud-dependencies", buildSystem.getDependencyVersionByProperty(property)))
    }
}
