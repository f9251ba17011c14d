/*
 * Holds, as compile-time constants, the Spring Boot property keys that the Kafka inspector uses,
 * so they can serve as when branches.
 */
package com.telsaria.ampsbb.inspector.impl.properties.kafka

object KafkaProperties {
    const val BOOTSTRAP_SERVERS = "spring.kafka.bootstrap-servers"
    /**
     * The consumer and producer bootstrap-server keys are separate keys from the general one
     * above, and code compares them as distinct values.
     */
    const val CONSUMER_BOOTSTRAP_SERVERS = "spring.kafka.consumer.bootstrap-servers"
    const val PRODUCER_BOOTSTRAP_SERVERS = "spring.kafka.producer.bootstrap-servers"
    const val CONSUMER_GROUP = "spring.kafka.consumer.group-id"
    const val CONSUMER_KEY_DESERIALIZER = "spring.kafka.consumer.key-deserializer"
    const val CONSUMER_VALUE_DESERIALIZER = "spring.kafka.consumer.value-deserializer"
    const val PRODUCER_KEY_SERIALIZER = "spring.kafka.producer.key-serializer"
    const val PRODUCER_VALUE_SERIALIZER = "spring.kafka.producer.value-serializer"
}
