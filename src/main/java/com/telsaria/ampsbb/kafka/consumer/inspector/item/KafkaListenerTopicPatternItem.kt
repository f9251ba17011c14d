/*
 * Maps the "topicPattern" attribute of a Kafka listener annotation to an inspector row. The shared
 * annotation-item base does the work with the model.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector.item

import com.telsaria.ampsbb.kafka.consumer.inspector.KafkaListenerInspectorModel
import com.telsaria.ampsbb.msg.SpringBundle

class KafkaListenerTopicPatternItem : KafkaListenerAnnotationItem {

    /**
     * Only forwards the model to the base; this item keeps no state of its own.
     */
    constructor(model: KafkaListenerInspectorModel): super(model)

    override fun getPropertyName(): String = "topicPattern"

    override fun getName(): String
        = SpringBundle.message("spring.kafka.listener.topicPattern")

}
