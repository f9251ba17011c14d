/*
 * Gives the inspector a bundle-localized label and hands the base annotation item the attribute
 * name "id" to read and edit.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector.item

import com.telsaria.ampsbb.kafka.consumer.inspector.KafkaListenerInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaListenerIdItem(model: KafkaListenerInspectorModel): KafkaListenerAnnotationItem(model) {

    override fun getName(): String
        = SpringBundle.message("spring.kafka.listener.id")

    override fun getPropertyName(): String = "id"

}
