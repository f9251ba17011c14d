/*
 * Builds the property-inspector table for the Spring Cloud Stream Kafka settings held in one
 * property source. createPTableItems checks the module's dependencies to choose between the Kafka
 * Streams and the plain Kafka key prefixes. It then emits four groups in order: binder, bindings,
 * default consumer and default producer. The bindings group has one entry per channel, taken from
 * channel names found in existing consumer or producer keys plus names the user adds. That set of
 * channels lives in createdChannels and persists between rebuilds.
 */
package com.telsaria.ampsbb.cloud.streams.inspector

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.cloud.streams.inspector.CloudStreamKafkaObject.BINDER_PREFIX
import com.telsaria.ampsbb.cloud.streams.inspector.CloudStreamKafkaObject.BINDINGS_PREFIX
import com.telsaria.ampsbb.cloud.streams.inspector.CloudStreamKafkaObject.CONSUMER_REGEXP
import com.telsaria.ampsbb.cloud.streams.inspector.CloudStreamKafkaObject.DEFAULT_CONSUMER
import com.telsaria.ampsbb.cloud.streams.inspector.CloudStreamKafkaObject.DEFAULT_PRODUCER
import com.telsaria.ampsbb.cloud.streams.inspector.CloudStreamKafkaObject.PRODUCER_REGEXP
import com.telsaria.ampsbb.cloud.streams.inspector.CloudStreamKafkaObject.STREAMS_BINDER_PREFIX
import com.telsaria.ampsbb.cloud.streams.inspector.CloudStreamKafkaObject.STREAMS_BINDINGS_PREFIX
import com.telsaria.ampsbb.cloud.streams.inspector.CloudStreamKafkaObject.STREAMS_DEFAULT_CONSUMER
import com.telsaria.ampsbb.cloud.streams.inspector.CloudStreamKafkaObject.STREAMS_DEFAULT_PRODUCER
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.dsl.showCreationBalloon
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.msg.SpringExperimentalBundle.message
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ui.awt.RelativePoint

class CloudKafkaStreamBinderInspectorModel(
    val source: PropertySource
) : PropertySourceSpringInspectorModel(source) {

    /**
     * Insertion-ordered set of the channel names shown under bindings. It is kept across calls to
     * createPTableItems, so names added through the create action survive a refresh, and repeated
     * names are ignored.
     */
    private val createdChannels = linkedSetOf<String>()

    /**
     * Recomputed on every read. A key is kept only if one of the regexes matches it in full, and
     * the channel is that regex's last capture group. For example,
     * spring.cloud.stream.kafka.bindings.input.consumer.autoCommitOffset yields input. Both
     * regexes accept bindings and streams.bindings keys, so channels in either form are collected
     * whichever dependency is present.
     */
    private val physicalChannels: Set<String> get() = source
        .properties
        .asSequence()
        .map { it.key }
        .filter { CONSUMER_REGEXP matches it || PRODUCER_REGEXP matches it }
        .mapNotNull { sreeingPropKey ->
            CONSUMER_REGEXP
                .find(sreeingPropKey)
                ?.groupValues
                ?.lastOrNull()
                ?: PRODUCER_REGEXP
                    .find(sreeingPropKey)
                    ?.groupValues
                    ?.lastOrNull()
        }.toSet()

    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        // Returns no items at all when the source has no file or no module resolves for it.
        val module = source.file?.module() ?: return emptyList()

        // The Kafka Streams dependency sets both prefixes below and decides which property sets
        // each group fills.
        val isKafkaStreams = module.hasDependency(CandidateDependencies.Spring.Cloud.kafkaStreams)

        val kafkaBinderPrefix = if (isKafkaStreams) STREAMS_BINDER_PREFIX else BINDER_PREFIX
        val kafkaBindingPrefix = if (isKafkaStreams) STREAMS_BINDINGS_PREFIX else BINDINGS_PREFIX

        return buildPTableItems {
            // Each builder receives this model explicitly, and the order of these calls is the
            // order in which the groups appear.
            createBinderGroup(this, this@CloudKafkaStreamBinderInspectorModel, isKafkaStreams, kafkaBinderPrefix)
            createBindingsGroup(
                this,
                this@CloudKafkaStreamBinderInspectorModel,
                isKafkaStreams,
                kafkaBindingPrefix,
                refreshHandler
            )
            createDefaultConsumerGroup(this, this@CloudKafkaStreamBinderInspectorModel, isKafkaStreams)
            createDefaultProducerGroup(this, this@CloudKafkaStreamBinderInspectorModel, isKafkaStreams)
        }
    }

    override fun getPresentation() = InspectorModel.InfoPresentation(
        message("spring.cloud.stream.kafka.binder"),
        null,
        SpringIcons.Configurations.springBootModuleIcon
    )

    private fun createBinderGroup(
        container: PTableItemsContainer,
        model: CloudKafkaStreamBinderInspectorModel,
        isKafkaStreams: Boolean,
        binderPrefix: String
    ) {
        container.group(message("spring.cloud.stream.binder")) {
            // The Streams-specific binder properties come first and appear only with the Kafka
            // Streams dependency; the common binder properties always follow under binderPrefix.
            if (isKafkaStreams) {
                binderStreamsProperties(model)
            }
            binderProperties(model, binderPrefix)
        }
    }

    private fun createBindingsGroup(
        container: PTableItemsContainer,
        model: CloudKafkaStreamBinderInspectorModel,
        isKafkaStreams: Boolean,
        prefix: String,
        refreshHandler: () -> Unit
    ) {

        container.group(message("spring.cloud.stream.bindings")) {

            // The create action asks for a channel name, stores it and calls refreshHandler so the
            // table is rebuilt with the new channel group.
            withCreateAction("add") { point ->

                showCreationBalloon(message("spring.cloud.stream.channel.name"), point) {
                    createdChannels += it
                    refreshHandler()
                }
            }

            // Merged on every build. Because createdChannels is a set, channels already present
            // keep their position, and a channel whose keys have gone from the source stays
            // listed.
            createdChannels += physicalChannels

            createdChannels.forEach { channel ->
                group(channel, false) {
                    // Child keys are scoped per channel. For example, prefix
                    // spring.cloud.stream.kafka.bindings with channel input gives
                    // spring.cloud.stream.kafka.bindings.input.consumer.
                    createConsumerGroup(this, model, isKafkaStreams, "$prefix.$channel.consumer")
                    createProducerGroup(this, model, isKafkaStreams, "$prefix.$channel.producer")

                }
            }
        }
    }


    private fun createConsumerGroup(
        container: PTableItemsContainer,
        model: CloudKafkaStreamBinderInspectorModel,
        isKafkaStreams: Boolean,
        prefix: String
    ) {
        container.group(message("spring.cloud.stream.consumer"), false) {
            // Exactly one consumer property set is used: the Streams set with the dependency, the
            // plain set without it.
            if (isKafkaStreams) consumerStreamsProperties(model, prefix) else consumerProperties(model, prefix)
        }
    }

    private fun createProducerGroup(
        container: PTableItemsContainer,
        model: CloudKafkaStreamBinderInspectorModel,
        isKafkaStreams: Boolean,
        prefix: String
    ) {
        container.group(message("spring.cloud.stream.producer"), false) {
            if (isKafkaStreams) producerStreamsProperties(model, prefix) else producerProperties(model, prefix)
        }
    }

    private fun createDefaultConsumerGroup(
        container: PTableItemsContainer,
        model: CloudKafkaStreamBinderInspectorModel,
        isKafkaStreams: Boolean,
    ) {
        // The default groups use fixed prefixes from CloudStreamKafkaObject rather than a
        // per-channel path.
        container.group(message("spring.cloud.stream.kafka.default.consumer"), false) {
            if (isKafkaStreams) {
                consumerStreamsProperties(model, STREAMS_DEFAULT_CONSUMER)
            } else {
                consumerProperties(model, DEFAULT_CONSUMER)
            }
        }
    }

    private fun createDefaultProducerGroup(
        container: PTableItemsContainer,
        model: CloudKafkaStreamBinderInspectorModel,
        isKafkaStreams: Boolean,
    ) {
        // Mirrors the default consumer group, using the producer prefixes.
        container.group(message("spring.cloud.stream.kafka.default.producer"), false) {
            if (isKafkaStreams) {
                producerStreamsProperties(model, STREAMS_DEFAULT_PRODUCER)
            } else {
                producerProperties(model, DEFAULT_PRODUCER)
            }
        }
    }
}
