/*
 * Defines the Spring Cloud Stream Kafka starter for the plugin's starter framework. It reports
 * whether a module has the needed dependencies and opens the configuration dialog, either blank or
 * filled from existing properties. It also decides which property keys get a Kafka binder
 * inspector model and offers one palette item. The model reader service is resolved once, when the
 * starter is constructed, and the edit dialog then uses it.
 */
package com.telsaria.ampsbb.cloud.streams

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.cloud.streams.inspector.CloudKafkaStreamBinderInspectorModel
import com.telsaria.ampsbb.cloud.streams.inspector.CloudStreamKafkaObject
import com.telsaria.ampsbb.configuration.SpringStarter
import com.telsaria.ampsbb.configuration.SpringStarterConfiguration
import com.telsaria.ampsbb.configuration.SpringStarterItem
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.msg.SpringExperimentalBundle
import com.telsaria.ampsbb.structure.configuration.SpringConfiguration
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import javax.swing.Icon

class CloudKafkaStreamStarter(override val project: Project) : SpringStarter {

    /**
     * Resolved eagerly, so constructing the starter throws if the project has no such service.
     */
    private val modelReader: CloudKafkaStreamModelReader =
        project.getService(CloudKafkaStreamModelReader::class.java)
            ?: throw serviceNotFoundError(
                project,
                CloudKafkaStreamModelReader::class.java
            )

    override val name: String get() {
        return SpringExperimentalBundle.message("spring.cloud.stream.kafka")
    }

    override val icon: Icon get() = SpringIcons.Configurations.springBootModuleIcon

    override val springConfiguration: SpringConfiguration get() = SpringStarterConfiguration(this, "spring.cloud.stream.kafka")

    override val category: String get() = "Cloud"

    /**
     * Requires the cloud streams dependency plus at least one of the two Kafka dependencies; for
     * example, cloudStreams with kafkaStreams only gives true, but apacheKafka alone gives false.
     */
    override fun presents(module: Module): Boolean =
        module.hasDependency(CandidateDependencies.Spring.Cloud.cloudStreams) &&
                (module.hasDependency(CandidateDependencies.Spring.Cloud.apacheKafka) ||
                        module.hasDependency(CandidateDependencies.Spring.Cloud.kafkaStreams))

    /**
     * Starts from a fresh default model, so no existing properties are read.
     */
    override fun showNewConfigurationDialog(module: Module, propertySource: PropertySource?) {
        val initialModel = CloudKafkaStreamModel()
        CloudKafkaStreamDialog(initialModel, module, propertySource).show()
    }

    override fun showEditConfigurationDialog(module: Module, propertySource: PropertySource?) {
        // Filled from the given property source, which may be null and is passed to the reader
        // unchanged.
        val model: CloudKafkaStreamModel = modelReader.readKafkaStreamModel(propertySource)
        CloudKafkaStreamDialog(model, module, propertySource).show()
    }

    override fun isAvailableInspectorProperty(propertyKey: String): Boolean =
        propertyKey.startsWith("spring.cloud.stream.kafka")

    override fun buildInspectorModel(selectedPropertyKey: String, propertySource: PropertySource) : SpringInspectorModel? {
        // A key qualifies if it starts with one of the known prefixes or fully matches the
        // consumer or producer pattern; any other key yields null.
        if (CloudStreamKafkaObject.CLOUD_KAFKA_PREFIXES.none { selectedPropertyKey.startsWith(it) } &&
            !CloudStreamKafkaObject.CONSUMER_REGEXP.matches(selectedPropertyKey) &&
            !CloudStreamKafkaObject.PRODUCER_REGEXP.matches(selectedPropertyKey))
            return null

        return CloudKafkaStreamBinderInspectorModel(propertySource)
    }

    override fun getPropertiesPaletteItems(session: PaletteModelResolveSession): List<Item> =
        listOf(SpringStarterItem(this, SpringStarterItem.CLOUD, SpringIcons.BeanClasses.mvcIcon)
        )

}
