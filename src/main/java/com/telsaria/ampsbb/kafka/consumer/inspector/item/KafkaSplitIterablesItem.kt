/*
 * Presents the "splitIterables" attribute as a true/false inspector row by extending the boolean
 * item base. Only the label and attribute name are supplied.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector.item

import com.telsaria.ampsbb.kafka.consumer.inspector.KafkaListenerInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaSplitIterablesItem : KafkaListenerBooleanItem {

    constructor(model: KafkaListenerInspectorModel): super(model)

    override fun getName(): String
        = SpringBundle.message("spring.kafka.listener.splitIterables")

    override fun getPropertyName(): String = "splitIterables"
}
