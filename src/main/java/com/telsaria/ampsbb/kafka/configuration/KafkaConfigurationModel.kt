/*
 * Holds the settings gathered for a Kafka setup and splits them into the producer and consumer
 * bean models. Each mapping passes the Spring Boot version and message class, plus only its own
 * side's key type and serializers or deserializers.
 */
package com.telsaria.ampsbb.kafka.configuration

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.intellij.openapi.util.Version
import com.telsaria.ampsbb.kafka.consumer.ConsumerTemplatesFactory
import com.telsaria.ampsbb.kafka.producer.KafkaTemplateBeanDeclarationModel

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

/**
 * Producer side: the arguments are positional, so their order must match the Impl constructor.
 */
fun KafkaConfigurationModel.toKafkaTemplateBeanModel() = KafkaTemplateBeanDeclarationModel.Impl(
    springBootVersion,
    producerKeyType,
    messageClass,
    producerKeySerializer,
    producerValueSerializer
)

/**
 * Consumer side mirrors the producer mapping, using the consumer key type and deserializers.
 */
fun KafkaConfigurationModel.toConsumerFactoryBeanModel() = ConsumerTemplatesFactory.Params.Impl(
    springBootVersion,
    consumerKeyType,
    messageClass,
    consumerKeyDeserializer,
    consumerValueDeserializer
)
