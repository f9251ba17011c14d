package com.telsaria.ampsbb.kafka.configuration

import com.telsaria.ampsbb.kafka.consumer.ConsumerTemplatesFactory
import com.telsaria.ampsbb.kafka.producer.KafkaTemplateBeanDeclarationModel

/**
 * Builds the producer-side bean model from the producer key type and serializers, with
 * messageClass as the value type.
 */
fun KafkaConfigurationModel.toKafkaTemplateBeanModel() = KafkaTemplateBeanDeclarationModel.Impl(
    springBootVersion,
    producerKeyType,
    messageClass,
    producerKeySerializer,
    producerValueSerializer
)

/**
 * Builds the consumer-factory params from the consumer key type and deserializers; the value type
 * is the same messageClass the producer uses.
 */
fun KafkaConfigurationModel.toConsumerFactoryBeanModel() = ConsumerTemplatesFactory.Params.Impl(
    springBootVersion,
    consumerKeyType,
    messageClass,
    consumerKeyDeserializer,
    consumerValueDeserializer
)
