/*
 * Boolean row for the listener's idIsGroup attribute, read and written through the boolean base
 * class.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector.item

import com.telsaria.ampsbb.kafka.consumer.inspector.KafkaListenerInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaIsIdGroupItem(model: KafkaListenerInspectorModel) : KafkaListenerBooleanItem(model) {
    override fun getPropertyName(): String = "idIsGroup"
    override fun getName(): String = SpringBundle.message("spring.kafka.listener.idIsGroup")
}
