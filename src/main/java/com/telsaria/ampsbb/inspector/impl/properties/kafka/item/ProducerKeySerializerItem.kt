/*
 * Defines a class-valued row for the producer key serializer property. The default value is read
 * from the injected provider. The choices come from an inheritor search on the Kafka Serializer
 * interface name, not on Deserializer as in the consumer rows. The row also implements
 * FqnAttributeItem.
 */
package com.telsaria.ampsbb.inspector.impl.properties.kafka.item

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.FqnAttributeItem
import com.telsaria.ampsbb.inspector.impl.properties.kafka.KafkaPropertyDefaultValueProvider
import com.telsaria.ampsbb.inspector.impl.properties.kafka.KafkaPropertyInspectorModel
import com.telsaria.ampsbb.inspector.items.ClassPropertyPTableItem
import com.telsaria.ampsbb.jpa.hibernate.InheritorClassesSearch
import com.telsaria.ampsbb.msg.SpringBundle

import java.util.LinkedHashSet

class ProducerKeySerializerItem(model: KafkaPropertyInspectorModel,
                                private val defaultPropertiesProvider: KafkaPropertyDefaultValueProvider)
    : ClassPropertyPTableItem(model,
        "spring.kafka.producer.key-serializer",
        SpringBundle.message("spring.kafka.producer.key-serializer")), FqnAttributeItem {

    /**
     * Uses an empty string when the provider returns null for this item's propertyKey.
     */
    override fun getDefaultValue(): String {
        return defaultPropertiesProvider.getValue(propertyKey).orEmpty()
    }

    /**
     * Nothing is stored between calls, so each request for options queries the project again.
     * Insertion order is kept by the LinkedHashSet.
     */
    override fun getOptions(): LinkedHashSet<String> {
        return InheritorClassesSearch.getInstance(project)
                .findInheritors("org.apache.kafka.common.serialization.Serializer")
    }
}
