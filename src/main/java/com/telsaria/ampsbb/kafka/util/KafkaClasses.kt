/*
 * Fully qualified names of Spring Kafka, Spring Boot and Apache Kafka classes, matched as strings
 * against resolved classes, as TopicNamesVisitor does with NEW_TOPIC and TOPIC_BUILDER.
 */
package com.telsaria.ampsbb.kafka.util

object KafkaClasses {
    const val DEFAULT_KAFKA_PRODUCER_FACTORY = "org.springframework.kafka.core.DefaultKafkaProducerFactory"
    const val KAFKA_TEMPLATE = "org.springframework.kafka.core.KafkaTemplate"
    const val KAFKA_PROPERTIES = "org.springframework.boot.autoconfigure.kafka.KafkaProperties"

    /**
     * Same simple name as KAFKA_PROPERTIES in another package, so code that needs this class can
     * check both names.
     */
    const val KAFKA_BOOT_4_PROPERTIES = "org.springframework.boot.kafka.autoconfigure.KafkaProperties"

    const val JSON_SERIALIZER = "org.springframework.kafka.support.serializer.JsonSerializer"
    /**
     * The Jackson-prefixed serializer and deserializer names sit beside the plain Json ones as
     * alternative class names.
     */
    const val JACKSON_JSON_SERIALIZER = "org.springframework.kafka.support.serializer.JacksonJsonSerializer"
    const val JSON_DESERIALIZER = "org.springframework.kafka.support.serializer.JsonDeserializer"
    const val JACKSON_JSON_DESERIALIZER = "org.springframework.kafka.support.serializer.JacksonJsonDeserializer"

    const val SERIALIZER = "org.apache.kafka.common.serialization.Serializer"
    const val DESERIALIZER = "org.apache.kafka.common.serialization.Deserializer"

    const val NEW_TOPIC = "org.apache.kafka.clients.admin.NewTopic"
    const val TOPIC_BUILDER = "org.springframework.kafka.config.TopicBuilder"
}
