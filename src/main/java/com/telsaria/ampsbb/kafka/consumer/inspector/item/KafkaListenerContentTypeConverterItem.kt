/*
 * Text row for the listener's contentTypeConverter attribute, read and written as a plain string
 * by the base class.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector.item

import com.telsaria.ampsbb.kafka.consumer.inspector.KafkaListenerInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaListenerContentTypeConverterItem(model: KafkaListenerInspectorModel) : KafkaListenerAnnotationItem(model) {
    override fun getPropertyName(): String = "contentTypeConverter"
    override fun getName(): String = SpringBundle.message("spring.kafka.listener.contentTypeConverter")
}
