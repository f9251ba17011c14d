/*
 * Holds the property-key prefixes and the channel-extracting regexes for Spring Cloud Stream
 * Kafka, with Kafka Streams variants placed under PREFIX.streams. It also has a helper that forms
 * help topic ids.
 */
package com.telsaria.ampsbb.cloud.streams.inspector

object CloudStreamKafkaObject {

    /**
     * Root from which every other prefix here is built.
     */
    const val PREFIX = "spring.cloud.stream.kafka"

    const val BINDER_PREFIX = "$PREFIX.binder"

    const val DEFAULT_PRODUCER = "$PREFIX.default.producer"

    const val DEFAULT_CONSUMER = "$PREFIX.default.consumer"

    const val BINDINGS_PREFIX = "$PREFIX.bindings"

    // ------- Kafka streams ------- //
    const val STREAMS_BINDER_PREFIX = "$PREFIX.streams.binder"

    const val STREAMS_DEFAULT_PRODUCER = "$PREFIX.streams.default.producer"

    const val STREAMS_DEFAULT_CONSUMER = "$PREFIX.streams.default.consumer"

    const val STREAMS_BINDINGS_PREFIX = "$PREFIX.streams.bindings"


    /**
     * Group 2 captures the channel name between bindings (or streams.bindings) and .consumer.
     * Callers read it as the last group.
     */
    val CONSUMER_REGEXP = "spring\\.cloud\\.stream\\.kafka\\.(bindings|streams.bindings)\\.(.+?)\\.consumer\\..+?".toRegex()

    val PRODUCER_REGEXP = "spring\\.cloud\\.stream\\.kafka\\.(bindings|streams.bindings)\\.(.+?)\\.producer\\..+?".toRegex()

    /**
     * Lists all nine plain and Kafka Streams prefixes, with PREFIX itself first.
     */
    val CLOUD_KAFKA_PREFIXES: List<String> = listOf(
        PREFIX,
        BINDER_PREFIX,
        DEFAULT_PRODUCER,
        DEFAULT_CONSUMER,
        BINDINGS_PREFIX,
        STREAMS_BINDER_PREFIX,
        STREAMS_DEFAULT_PRODUCER,
        STREAMS_DEFAULT_CONSUMER,
        STREAMS_BINDINGS_PREFIX
    )

    // --- HELP & DOCUMENTATION --- //

    const val CLOUD_VERSION = "2022.0.4"

    const val HELP_TOPIC_PREFIX: String = "amplicode."

    /**
     * Prepends HELP_TOPIC_PREFIX, so completeId("x") returns amplicode.x.
     */
    fun completeId(url: String): String = HELP_TOPIC_PREFIX + url

    object Stream {
        val springCloudStream = CloudStreamKafkaObject.completeId("https://docs.spring.io/spring-cloud-stream/docs/current/reference/html/")
    }
}
