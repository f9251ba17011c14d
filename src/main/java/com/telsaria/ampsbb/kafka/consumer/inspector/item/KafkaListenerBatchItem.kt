/*
 * Text row for the listener's batch attribute, read and written as a string rather than as a
 * Boolean.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector.item

import com.telsaria.ampsbb.kafka.consumer.inspector.KafkaListenerInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaListenerBatchItem(model: KafkaListenerInspectorModel) : KafkaListenerAnnotationItem(model) {
    override fun getPropertyName(): String = "batch"
    override fun getName(): String = SpringBundle.message("spring.kafka.listener.batch")
}
