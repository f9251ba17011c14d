/*
 * Defines the string row for the Kafka bootstrap servers property. The property key is fixed, the
 * label and tooltip are looked up in the message bundle, and the default value comes from the
 * injected provider.
 */
package com.telsaria.ampsbb.inspector.impl.properties.kafka.item

import com.telsaria.ampsbb.inspector.impl.properties.kafka.KafkaPropertyDefaultValueProvider
import com.telsaria.ampsbb.inspector.impl.properties.kafka.KafkaPropertyInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.msg.SpringBundle

class BootstrapServersItem(model: KafkaPropertyInspectorModel,
                           private val defaultPropertiesProvider: KafkaPropertyDefaultValueProvider)
    : StringPropertyPTableItem(model,
        "spring.kafka.bootstrap-servers",
        SpringBundle.message("spring.kafka.bootstrap-servers")) {

    override fun getTooltipText(): String = SpringBundle.message("spring.kafka.bootstrap-servers.tooltip")

    /**
     * If the provider has no value for this key, the result is an empty string, so callers always
     * get a non-null String.
     */
    override fun getDefaultValue(): String {
        return defaultPropertiesProvider.getValue(propertyKey).orEmpty()
    }
}
