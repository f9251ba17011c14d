/*
 * Text row for the listener's filter attribute, shown and edited as a plain string.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector.item

import com.telsaria.ampsbb.kafka.consumer.inspector.KafkaListenerInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaListenerFilterItem(model: KafkaListenerInspectorModel) : KafkaListenerAnnotationItem(model) {
    override fun getPropertyName(): String = "filter"
    override fun getName(): String = SpringBundle.message("spring.kafka.listener.filter")
}
