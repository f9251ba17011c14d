/*
 * Holds the Kafka binder settings chosen for a module. DEFAULT serves as the reference that the
 * configurer compares values against.
 */
package com.telsaria.ampsbb.cloud.streams

class CloudKafkaStreamModel(
    var binderType: BinderType = BinderType.APACHE_KAFKA,
    var brokerUrl: String = "localhost:9092",
    var autoCreateTopic: Boolean = true,
    var autoAddPartitions: Boolean = false,
    var minPartitionCount: String = "",

    // Kafka Streams
    var keySerde: Serde? = null,
    var valueSerde: Serde? = null,
    var commitInterval: String = ""
) {
    companion object {
        /**
         * The minPartitionCount and commitInterval values here differ from the constructor
         * defaults, where both are empty strings.
         */
        val DEFAULT = CloudKafkaStreamModel(
            binderType = BinderType.APACHE_KAFKA,
            brokerUrl = "localhost:9092",
            autoCreateTopic = true,
            autoAddPartitions = false,
            minPartitionCount = "1",

            keySerde = null,
            valueSerde = null,
            commitInterval = "30000"
        )
    }
}
