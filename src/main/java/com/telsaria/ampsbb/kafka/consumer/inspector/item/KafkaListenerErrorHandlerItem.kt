/*
 * Text row for the listener's errorHandler attribute, edited as a plain string through the base
 * class.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector.item

import com.telsaria.ampsbb.kafka.consumer.inspector.KafkaListenerInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaListenerErrorHandlerItem(model: KafkaListenerInspectorModel) : KafkaListenerAnnotationItem(model) {
    override fun getPropertyName(): String = "errorHandler"
    override fun getName(): String = SpringBundle.message("spring.kafka.listener.errorHandler")
}
