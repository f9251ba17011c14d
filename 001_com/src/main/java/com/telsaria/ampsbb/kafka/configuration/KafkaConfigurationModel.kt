package com.telsaria.ampsbb.kafka.configuration

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.intellij.openapi.util.Version

/**
 * Settings for generating a Kafka configuration class; consumer and producer key types and
 * (de)serializers are kept separate, while messageClass serves both sides.
 */
data class KafkaConfigurationModel(
    val springBootVersion: Version,
    val bootstrapServers: String,
    val group: String,
    val consumerKeyDeserializer: String,
    val consumerValueDeserializer: String,
    val producerKeySerializer: String,
    val producerValueSerializer: String,
    val messageClass: String,
    val classInfo: ClassInfo,
    val consumerKeyType: String,
    val producerKeyType: String,
    val propertySource: PropertySource?
)
