/*
 * Reads Kafka binder settings from a property source into a CloudKafkaStreamModel, filling each
 * missing value from the defaults or with an empty string. The binder type comes from the module's
 * dependencies, while every other field comes from property keys. The finished model is cached on
 * the property file, and DEFAULT is returned whenever no model can be built.
 */
package com.telsaria.ampsbb.cloud.streams

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/**
 * Registered as a project-level service, so there is one reader per project.
 */
@Service(Service.Level.PROJECT)
class CloudKafkaStreamModelReader (val project: Project) {
    /**
     * Builds the model from the source, falling back to DEFAULT when there is no source, no file,
     * or no cached result.
     */
    fun readKafkaStreamModel(source: PropertySource?): CloudKafkaStreamModel {
        val defaultModel = CloudKafkaStreamModel.DEFAULT
        if (source == null) {
            return defaultModel
        }

        val file = source.file ?: return defaultModel
        // Cached per file under this key, so reads of an unchanged file reuse the same model.
        return file.cachedValue("kafka-stream-configure-model") {
            // Brokers are read from the plain binder key first, so when both keys are set the
            // Apache Kafka value wins. Booleans use toBoolean, so any text other than "true" (any
            // case) gives false rather than the default. minPartitionCount and commitInterval fall
            // back to "" instead of their defaults.
            CloudKafkaStreamModel(
                binderType = getBinderType(source),
                brokerUrl = source.getPropertyValue("spring.cloud.stream.kafka.binder.brokers")
                    ?: source.getPropertyValue("spring.cloud.stream.kafka.streams.binder.brokers")
                    ?: defaultModel.brokerUrl,

                autoCreateTopic = source.getPropertyValue("spring.cloud.stream.kafka.binder.autoCreateTopics")?.toBoolean()
                    ?: defaultModel.autoCreateTopic,
                autoAddPartitions = source.getPropertyValue("spring.cloud.stream.kafka.binder.autoAddPartitions")?.toBoolean()
                    ?: defaultModel.autoAddPartitions,
                minPartitionCount = source.getPropertyValue("spring.cloud.stream.kafka.binder.minPartitionCount")
                    ?: "",

                keySerde = getSerde("spring.cloud.stream.kafka.streams.binder.configuration.default.key.serde", source)
                    ?: defaultModel.keySerde,
                valueSerde = getSerde("spring.cloud.stream.kafka.streams.binder.configuration.default.value.serde", source)
                    ?: defaultModel.valueSerde,
                commitInterval = source.getPropertyValue("spring.cloud.stream.kafka.streams.binder.configuration.commit.interval.ms")
                    ?: ""
            )
        } ?: defaultModel
    }

    private fun getSerde(key: String, source: PropertySource): Serde? {
        // A missing key returns null, and so does a null from fromString, and either way the
        // caller uses the default serde.
        val serdeClass = source.getPropertyValue(key) ?: return null
        return Serde.fromString(serdeClass)
    }

    /**
     * The binder type comes from the module's dependencies, not from the properties; Kafka Streams
     * only when that dependency is present.
     */
    private fun getBinderType(source: PropertySource) : BinderType {
        source.file
            ?.module()
            ?.let {
                // This return leaves getBinderType from inside let, so the final return is reached
                // only when there is no file or no module.
                return when {
                    it.hasDependency(CandidateDependencies.Spring.Cloud.kafkaStreams) ->
                        BinderType.KAFKA_STREAMS
                    else ->
                        BinderType.APACHE_KAFKA
                }
            }
        return BinderType.APACHE_KAFKA
    }
}
