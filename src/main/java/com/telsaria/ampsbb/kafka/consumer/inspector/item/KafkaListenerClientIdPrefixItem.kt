/*
 * Text row for the listener's clientIdPrefix attribute, using the string read and write of its
 * base class.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector.item

import com.telsaria.ampsbb.kafka.consumer.inspector.KafkaListenerInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaListenerClientIdPrefixItem(model: KafkaListenerInspectorModel) : KafkaListenerAnnotationItem(model) {
    override fun getPropertyName(): String = "clientIdPrefix"
    override fun getName(): String = SpringBundle.message("spring.kafka.listener.clientIdPrefix")
}
