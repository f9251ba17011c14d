/*
 * Maps a Kafka property key to the value shown as its default. It matches keys against the
 * KafkaProperties constants.
 */
package com.telsaria.ampsbb.inspector.impl.properties.kafka

class KafkaPropertyDefaultValueProvider {

    fun getValue(propertyName: String): String? {
        // Only five keys have a default. The consumer group key and the consumer and producer
        // bootstrap-server keys fall to the else branch and return null, as does any unknown key.
        return when(propertyName) {
            KafkaProperties.BOOTSTRAP_SERVERS -> BOOTSTRAP_SERVERS
            KafkaProperties.CONSUMER_KEY_DESERIALIZER -> "org.apache.kafka.common.serialization.Deserializer"
            KafkaProperties.CONSUMER_VALUE_DESERIALIZER -> "org.apache.kafka.common.serialization.Deserializer"
            KafkaProperties.PRODUCER_KEY_SERIALIZER -> "org.apache.kafka.common.serialization.Serializer"
            KafkaProperties.PRODUCER_VALUE_SERIALIZER -> "org.apache.kafka.common.serialization.Serializer"
            else -> {
                null
            }
        }
    }

    companion object {
        const val BOOTSTRAP_SERVERS = "localhost:9092"
    }
}
