/*
 * Names the two supported binders, each paired with a title string.
 */
package com.telsaria.ampsbb.cloud.streams

enum class BinderType(val title: String) {
    APACHE_KAFKA("Apache Kafka"),
    KAFKA_STREAMS("Kafka Streams")
}
