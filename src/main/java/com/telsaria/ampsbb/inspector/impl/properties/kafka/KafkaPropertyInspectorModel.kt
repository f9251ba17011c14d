/*
 * Builds the inspector rows for the Kafka settings of one property source, and ties the inspector
 * to that source's first spring.kafka entry. createPTableItems creates one
 * KafkaPropertyDefaultValueProvider and hands it to the five row classes that accept one. The
 * consumer and producer bootstrap-server rows are plain string rows instead. Every row receives
 * this model as its model argument, and getPresentation supplies the fixed title and the file
 * icon.
 */
package com.telsaria.ampsbb.inspector.impl.properties.kafka

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.properties.kafka.item.BootstrapServersItem
import com.telsaria.ampsbb.inspector.impl.properties.kafka.item.ConsumerKeyDeserializerItem
import com.telsaria.ampsbb.inspector.impl.properties.kafka.item.ConsumerValueDeserializerItem
import com.telsaria.ampsbb.inspector.impl.properties.kafka.item.ProducerKeySerializerItem
import com.telsaria.ampsbb.inspector.impl.properties.kafka.item.ProducerValueSerializerItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.intellij.psi.PsiElement

/**
 * Inspector model for the spring.kafka properties of a single property source.
 */
class KafkaPropertyInspectorModel(propertySource: PropertySource) : PropertySourceSpringInspectorModel(propertySource) {
    /**
     * Finds the first property, in the source's own order, whose key starts with "spring.kafka".
     * The result is null when no key matches or when that property has no PSI element.
     */
    override fun getPsiElement(): PsiElement? =
        propertySource.properties.find { it.key.startsWith("spring.kafka") }?.psiElement

    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        // Seven rows are added here. The label on this picks the model rather than the receiver of
        // the builder lambda.
        return buildPTableItems {
            // A single provider is passed to every item that has a default.
            var defaultPropertiesProvider = KafkaPropertyDefaultValueProvider()
            item(BootstrapServersItem(model = this@KafkaPropertyInspectorModel, defaultPropertiesProvider = defaultPropertiesProvider))
            // The consumer and producer bootstrap-server rows have no default provider and no
            // special item class.
            item(StringPropertyPTableItem(model = this@KafkaPropertyInspectorModel, propertyKey = KafkaProperties.CONSUMER_BOOTSTRAP_SERVERS, name = "Consumer bootstrap servers"))
            item(StringPropertyPTableItem(model = this@KafkaPropertyInspectorModel, propertyKey = KafkaProperties.PRODUCER_BOOTSTRAP_SERVERS, name = "Producer bootstrap servers"))
            // The four serializer and deserializer rows take the same provider instance as the
            // bootstrap-servers row, so all five read their defaults from one object.
            item(ConsumerKeyDeserializerItem(model = this@KafkaPropertyInspectorModel, defaultPropertiesProvider = defaultPropertiesProvider))
            item(ConsumerValueDeserializerItem(model = this@KafkaPropertyInspectorModel, defaultPropertiesProvider = defaultPropertiesProvider))
            item(ProducerKeySerializerItem(model = this@KafkaPropertyInspectorModel, defaultPropertiesProvider = defaultPropertiesProvider))
            item(ProducerValueSerializerItem(model = this@KafkaPropertyInspectorModel, defaultPropertiesProvider = defaultPropertiesProvider))
        }
    }

    /**
     * Title is fixed; the icon is the file's icon, or null when the source has no file.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation {
        val file = propertySource.file
        return InspectorModel.InfoPresentation(
            "Kafka Settings",
            null,
            file?.getIcon(0)
        )
    }
}
