/*
 * Text row for the listener's concurrency attribute; the value is kept as a string and is not
 * parsed as a number.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector.item

import com.telsaria.ampsbb.kafka.consumer.inspector.KafkaListenerInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaListenerConcurrencyPrefixItem(model: KafkaListenerInspectorModel) : KafkaListenerAnnotationItem(model) {
    override fun getPropertyName(): String = "concurrency"
    override fun getName(): String = SpringBundle.message("spring.kafka.listener.concurrency")
}
