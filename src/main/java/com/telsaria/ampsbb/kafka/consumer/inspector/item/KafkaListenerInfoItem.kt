/*
 * Inspector entry for the listener annotation's "info" attribute: the base item is given that
 * attribute name, and the label comes from the message bundle.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector.item

import com.telsaria.ampsbb.kafka.consumer.inspector.KafkaListenerInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaListenerInfoItem(model: KafkaListenerInspectorModel) : KafkaListenerAnnotationItem(model) {

    override fun getName(): String
        = SpringBundle.message("spring.kafka.listener.info")

    override fun getPropertyName(): String = "info"

}
