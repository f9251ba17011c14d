/*
 * Defines the string row for the Kafka consumer group id property. Its label and tooltip are taken
 * from the message bundle, and its default value is delegated to the shared provider.
 */
package com.telsaria.ampsbb.inspector.impl.properties.kafka.item

import com.telsaria.ampsbb.inspector.impl.properties.kafka.KafkaPropertyDefaultValueProvider
import com.telsaria.ampsbb.inspector.impl.properties.kafka.KafkaPropertyInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.msg.SpringBundle

class ConsumerGroupItem(model: KafkaPropertyInspectorModel,
                        private val defaultPropertiesProvider: KafkaPropertyDefaultValueProvider)
    : StringPropertyPTableItem(model,
        "spring.kafka.consumer.group-id",
        SpringBundle.message("spring.kafka.group-id")) {

    override fun getTooltipText(): String = SpringBundle.message("spring.kafka.group-id.tooltip")

    /**
     * A null from the provider is turned into an empty string, which keeps this method's non-null
     * return type.
     */
    override fun getDefaultValue(): String {
        return defaultPropertiesProvider.getValue(propertyKey).orEmpty()
    }
}
