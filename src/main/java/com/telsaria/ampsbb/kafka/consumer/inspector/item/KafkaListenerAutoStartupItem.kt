/*
 * Text row for the listener's autoStartup attribute; it is handled as a string attribute, not
 * through the boolean base class.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector.item

import com.telsaria.ampsbb.kafka.consumer.inspector.KafkaListenerInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaListenerAutoStartupItem(model: KafkaListenerInspectorModel) : KafkaListenerAnnotationItem(model) {
    override fun getPropertyName(): String = "autoStartup"
    override fun getName(): String = SpringBundle.message("spring.kafka.listener.autoStartup")
}
