/*
 * Text row for the listener's groupId attribute; its label comes from the message bundle key
 * spring.kafka.listener.groupId.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector.item

import com.telsaria.ampsbb.kafka.consumer.inspector.KafkaListenerInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaListenerGroupIdItem(model: KafkaListenerInspectorModel) : KafkaListenerAnnotationItem(model) {
    override fun getPropertyName(): String = "groupId"
    override fun getName(): String = SpringBundle.message("spring.kafka.listener.groupId")
}
