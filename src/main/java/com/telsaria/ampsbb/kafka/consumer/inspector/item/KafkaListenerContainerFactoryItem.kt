/*
 * Text row for the listener's containerFactory attribute, shown only when the attribute is written
 * explicitly on the annotation.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector.item

import com.telsaria.ampsbb.kafka.consumer.inspector.KafkaListenerInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaListenerContainerFactoryItem(model: KafkaListenerInspectorModel) : KafkaListenerAnnotationItem(model) {
    override fun getPropertyName(): String = "containerFactory"
    override fun getName(): String = SpringBundle.message("spring.kafka.listener.containerFactory")
}
