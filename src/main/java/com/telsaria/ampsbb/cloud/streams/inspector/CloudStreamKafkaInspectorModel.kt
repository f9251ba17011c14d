/*
 * Registers inspector table rows for Spring Cloud Stream Kafka settings through six extension
 * functions on PTableItemsContainer: binder, Kafka Streams binder, consumer, Kafka Streams
 * consumer, producer and Kafka Streams producer. Each row ties the given model to one property key
 * and gets its label and tooltip from message lookups. Most rows also carry a fixed value or
 * prompt text, and enum rows map their constants to option text. All functions except
 * binderStreamsProperties build keys by appending a suffix to the caller's prefix, so the caller
 * decides which binding or section the rows edit. The functions hold no state; everything goes
 * through the receiver container and the model passed in.
 */
package com.telsaria.ampsbb.cloud.streams.inspector

import com.telsaria.ampsbb.cloud.streams.AckMode
import com.telsaria.ampsbb.cloud.streams.CompressionType
import com.telsaria.ampsbb.cloud.streams.DeserializationExceptionHandler
import com.telsaria.ampsbb.cloud.streams.StandardHeaders
import com.telsaria.ampsbb.cloud.streams.StartOffset
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.util.booleanProp
import com.telsaria.ampsbb.inspector.util.enumProp
import com.telsaria.ampsbb.inspector.util.intProp
import com.telsaria.ampsbb.inspector.util.stringProp
import com.telsaria.ampsbb.msg.SpringExperimentalBundle.message

// ========== Binder ==========

internal fun PTableItemsContainer.binderProperties(
    model: CloudKafkaStreamBinderInspectorModel,
    prefix: String
) {
    // Keys are plain string concatenation, so the prefix must come without a trailing dot. For
    // example, prefix "spring.cloud.stream.kafka.binder" yields
    // "spring.cloud.stream.kafka.binder.brokers", while a prefix ending in "." would yield a
    // double dot. The text "localhost" is passed positionally as the fourth argument.
    stringProp(model, prefix + ".brokers",
        message("spring.cloud.stream.kafka.binder.brokers"),
        "localhost", message("spring.cloud.stream.kafka.binder.brokers.tooltip"))

    // The port goes through stringProp with the text "9092" rather than through intProp, so this
    // row treats it as text, not as a number.
    stringProp(model, prefix + ".defaultBrokerPort",
        message("spring.cloud.stream.kafka.binder.defaultBrokerPort"),
        "9092", message("spring.cloud.stream.kafka.binder.defaultBrokerPort.tooltip"))

    // intProp rows pass their hint as a named prompt string. "10" is text, not an Int, so nothing
    // in this code parses or range-checks it.
    intProp(model, prefix + ".healthTimeout",
        message("spring.cloud.stream.kafka.binder.healthTimeout"),
        tooltip = message("spring.cloud.stream.kafka.binder.healthTimeout.tooltip"), prompt = "10")

    intProp(model, prefix + ".requiredAcks",
        message("spring.cloud.stream.kafka.binder.requiredAcks"),
        tooltip = message("spring.cloud.stream.kafka.binder.requiredAcks.tooltip"), prompt = "1")

    intProp(model, prefix + ".minPartitionCount",
        message("spring.cloud.stream.kafka.binder.minPartitionCount"),
        tooltip = message("spring.cloud.stream.kafka.binder.minPartitionCount.tooltip"), prompt = "1")

    // The prompt "-1" is passed as text like the others, and nothing here limits the field to
    // positive values.
    intProp(model, prefix + ".replicationFactor",
        message("spring.cloud.stream.kafka.binder.replicationFactor"),
        tooltip = message("spring.cloud.stream.kafka.binder.replicationFactor.tooltip"), prompt = "-1")

    booleanProp(model, prefix + ".autoCreateTopics",
        message("spring.cloud.stream.kafka.binder.autoCreateTopics"),
        true, message("spring.cloud.stream.kafka.binder.autoCreateTopics.tooltip"))

    booleanProp(model, prefix + ".autoAddPartitions",
        message("spring.cloud.stream.kafka.binder.autoAddPartitions"),
        false, message("spring.cloud.stream.kafka.binder.autoAddPartitions.tooltip"))

    // "null" is a four-character string literal, not Kotlin null, so stringProp receives it as
    // ordinary text.
    stringProp(model, prefix + ".transaction.transactionIdPrefix",
        message("spring.cloud.stream.kafka.binder.transaction.transactionIdPrefix"),
        "null", message("spring.cloud.stream.kafka.binder.transaction.transactionIdPrefix.tooltip"))

    // Only the named tooltip follows the label here, so stringProp's default applies to the fourth
    // parameter. The same holds for the other bean-name, channel and directory rows in this file.
    stringProp(model, prefix + ".headerMapperBeanName",
        message("spring.cloud.stream.kafka.binder.headerMapperBeanName"),
        tooltip = message("spring.cloud.stream.kafka.binder.headerMapperBeanName.tooltip"))

    booleanProp(model, prefix + ".considerDownWhenAnyPartitionHasNoLeader",
        message("spring.cloud.stream.kafka.binder.considerDownWhenAnyPartitionHasNoLeader"),
        false, message("spring.cloud.stream.kafka.binder.considerDownWhenAnyPartitionHasNoLeader.tooltip"))

    stringProp(model, prefix + ".certificateStoreDirectory",
        message("spring.cloud.stream.kafka.binder.certificateStoreDirectory"),
        tooltip = message("spring.cloud.stream.kafka.binder.certificateStoreDirectory.tooltip"))

    booleanProp(model, prefix + ".metrics.defaultOffsetLagMetricsEnabled",
        message("spring.cloud.stream.kafka.binder.metrics.defaultOffsetLagMetricsEnabled"),
        true, message("spring.cloud.stream.kafka.binder.metrics.defaultOffsetLagMetricsEnabled.tooltip"))

    // The interval text "60 seconds" carries a unit, which fits stringProp rather than intProp.
    stringProp(model, prefix + ".metrics.offsetLagMetricsInterval",
        message("spring.cloud.stream.kafka.binder.metrics.offsetLagMetricsInterval"),
        "60 seconds", message("spring.cloud.stream.kafka.binder.metrics.offsetLagMetricsInterval.tooltip"))

    booleanProp(model, prefix + ".enableObservation",
        message("spring.cloud.stream.kafka.binder.enableObservation"),
        false, message("spring.cloud.stream.kafka.binder.enableObservation.tooltip"))
}

/**
 * The keys are fixed, so this function always targets the same four streams binder keys whatever
 * binder model is passed. The model serves only as the target of the rows.
 */
internal fun PTableItemsContainer.binderStreamsProperties(
    model: CloudKafkaStreamBinderInspectorModel
) {
    // this is the default prefix, so we don't use params here
    stringProp(model, "spring.cloud.stream.kafka.streams.binder.applicationId",
        message("spring.cloud.stream.kafka.streams.binder.applicationId"),
        tooltip = message("spring.cloud.stream.kafka.streams.binder.applicationId.tooltip"))

    // optionValueProvider returns the constant name unchanged, so option text keeps the enum's own
    // casing. The prompt "logAndFail" is a literal and is not derived from a constant.
    enumProp(
        model,"spring.cloud.stream.kafka.streams.binder.deserializationExceptionHandler",
        message("spring.cloud.stream.kafka.streams.binder.deserializationExceptionHandler"),
        DeserializationExceptionHandler::class.java,
        tooltip = message("spring.cloud.stream.kafka.streams.binder.deserializationExceptionHandler.tooltip"),
        prompt = "logAndFail", optionValueProvider = { it.name }
    )

    // Both stateStoreRetry rows go through intProp: maxAttempts with prompt "1" and backoffPeriod
    // with prompt "1000".
    intProp(model, "spring.cloud.stream.kafka.streams.binder.stateStoreRetry.maxAttempts",
        message("spring.cloud.stream.kafka.streams.binder.stateStoreRetry.maxAttempts"),
        tooltip = message("spring.cloud.stream.kafka.streams.binder.stateStoreRetry.maxAttempts.tooltip"), prompt = "1")

    intProp(model, "spring.cloud.stream.kafka.streams.binder.stateStoreRetry.backoffPeriod",
        message("spring.cloud.stream.kafka.streams.binder.stateStoreRetry.backoffPeriod"),
        tooltip = message("spring.cloud.stream.kafka.streams.binder.stateStoreRetry.backoffPeriod.tooltip"), prompt = "1000")
}

// ========== Consumer ==========

internal fun PTableItemsContainer.consumerProperties(model: PropertySourceSpringInspectorModel, prefix: String) {
    // Labels and tooltips come from fixed "bindings.consumer" message keys, so every prefix shows
    // the same text and only the property key changes. For example, prefix
    // "spring.cloud.stream.kafka.bindings.input.consumer" gives
    // "spring.cloud.stream.kafka.bindings.input.consumer.autoRebalanceEnabled".
    booleanProp(model, prefix + ".autoRebalanceEnabled",
        message("spring.cloud.stream.kafka.bindings.consumer.autoRebalanceEnabled"),
        true, message("spring.cloud.stream.kafka.bindings.consumer.autoRebalanceEnabled.tooltip"))

    // Unlike the other enum rows in this file, this row passes no prompt and no
    // optionValueProvider, so enumProp's default parameters decide both for AckMode.
    enumProp(model, prefix + ".ackMode",
        message("spring.cloud.stream.kafka.bindings.consumer.ackMode"),
        AckMode::class.java,
        tooltip = message("spring.cloud.stream.kafka.bindings.consumer.ackMode.tooltip")
    )

    booleanProp(model, prefix + ".autoCommitOnError",
        message("spring.cloud.stream.kafka.bindings.consumer.autoCommitOnError"),
        false, message("spring.cloud.stream.kafka.bindings.consumer.autoCommitOnError.tooltip"))

    booleanProp(model, prefix + ".resetOffsets",
        message("spring.cloud.stream.kafka.bindings.consumer.resetOffsets"),
        false, message("spring.cloud.stream.kafka.bindings.consumer.resetOffsets.tooltip"))

    // The prompt and the option text are both built by lowercasing the constant name, so they
    // match. StartOffset.EARLIEST gives prompt "earliest", which is the same text as its option.
    enumProp(model,prefix + ".startOffset",
        message("spring.cloud.stream.kafka.bindings.consumer.startOffset"),
        StartOffset::class.java,
        tooltip = message("spring.cloud.stream.kafka.bindings.consumer.startOffset.tooltip"),
        prompt = StartOffset.EARLIEST.name.lowercase(), optionValueProvider = { it.name.lowercase() }
    )

    booleanProp(model, prefix + ".enableDlq",
        message("spring.cloud.stream.kafka.bindings.consumer.enableDlq"),
        false, message("spring.cloud.stream.kafka.bindings.consumer.enableDlq.tooltip"))

    // intProp is called without a prompt here, so its default for that parameter applies.
    intProp(model, prefix + ".dlqPartitions",
        message("spring.cloud.stream.kafka.bindings.consumer.dlqPartitions"),
        tooltip = message("spring.cloud.stream.kafka.bindings.consumer.dlqPartitions.tooltip"))

    stringProp(model, prefix + ".dlqName",
        message("spring.cloud.stream.kafka.bindings.consumer.dlqName"),
        tooltip = message("spring.cloud.stream.kafka.bindings.consumer.dlqName.tooltip"))

    // Uses the same lowercase mapping: StandardHeaders.NONE gives prompt "none", which equals the
    // option text for NONE.
    enumProp(model,
        prefix + ".standardHeaders",
        message("spring.cloud.stream.kafka.bindings.consumer.standardHeaders"),
        StandardHeaders::class.java,
        tooltip = message("spring.cloud.stream.kafka.bindings.consumer.standardHeaders.tooltip"),
        prompt = StandardHeaders.NONE.name.lowercase(), optionValueProvider = { it.name.lowercase() }
    )

    stringProp(model, prefix + ".converterBeanName",
        message("spring.cloud.stream.kafka.bindings.consumer.converterBeanName"),
        tooltip = message("spring.cloud.stream.kafka.bindings.consumer.converterBeanName.tooltip"))

    // The prompts "30000" here and "5000" for pollTimeout are plain text, like the other intProp
    // prompts.
    intProp(model, prefix + ".idleEventInterval",
        message("spring.cloud.stream.kafka.bindings.consumer.idleEventInterval"),
        tooltip = message("spring.cloud.stream.kafka.bindings.consumer.idleEventInterval.tooltip"), prompt = "30000")

    booleanProp(model, prefix + ".destinationIsPattern",
        message("spring.cloud.stream.kafka.bindings.consumer.destinationIsPattern"),
        false, message("spring.cloud.stream.kafka.bindings.consumer.destinationIsPattern.tooltip"))

    intProp(model, prefix + ".pollTimeout",
        message("spring.cloud.stream.kafka.bindings.consumer.pollTimeout"),
        tooltip = message("spring.cloud.stream.kafka.bindings.consumer.pollTimeout.tooltip"), prompt = "5000")

    stringProp(model, prefix + ".transactionManager",
        message("spring.cloud.stream.kafka.bindings.consumer.transactionManager"),
        tooltip = message("spring.cloud.stream.kafka.bindings.consumer.transactionManager.tooltip"))

    // txCommitRecovered is the only consumer boolean in this function passed true; the others pass
    // false.
    booleanProp(model, prefix + ".txCommitRecovered",
        message("spring.cloud.stream.kafka.bindings.consumer.txCommitRecovered"),
        true, message("spring.cloud.stream.kafka.bindings.consumer.txCommitRecovered.tooltip"))

    stringProp(model, prefix + ".commonErrorHandlerBeanName",
        message("spring.cloud.stream.kafka.bindings.consumer.commonErrorHandlerBeanName"),
        tooltip = message("spring.cloud.stream.kafka.bindings.consumer.commonErrorHandlerBeanName.tooltip"))
}

// ========== StreamsConsumer ==========

internal fun PTableItemsContainer.consumerStreamsProperties(model: PropertySourceSpringInspectorModel, prefix: String) {
    // The applicationId row under the binding prefix reuses the binder-level applicationId message
    // keys. Its label and tooltip therefore match the row in binderStreamsProperties, while its
    // property key differs.
    stringProp(model, prefix + ".applicationId",
        message("spring.cloud.stream.kafka.streams.binder.applicationId"),
        tooltip = message("spring.cloud.stream.kafka.streams.binder.applicationId.tooltip"))

    // Serde rows are built as CloudStreamKafkaSerdeItem objects and added with item() rather than
    // through the prop helpers. Their labels come from the default.producer message keys even in
    // this consumer section, so they show the same text as the producer section.
    item(CloudStreamKafkaSerdeItem(model, prefix + ".keySerde",
        message("spring.cloud.stream.kafka.streams.default.producer.keySerde"),
        message("spring.cloud.stream.kafka.streams.default.producer.keySerde.tooltip")
    ))

    item(CloudStreamKafkaSerdeItem(model, prefix + ".valueSerde",
        message("spring.cloud.stream.kafka.streams.default.producer.valueSerde"),
        message("spring.cloud.stream.kafka.streams.default.producer.valueSerde.tooltip")
    ))

    stringProp(model, prefix + ".materializedAs",
        message("spring.cloud.stream.kafka.streams.default.consumer.materializedAs"),
        tooltip = message("spring.cloud.stream.kafka.streams.default.consumer.materializedAs.tooltip"))

    // useNativeEncoding passes true positionally, as producerStreamsProperties does for its own
    // prefix.
    booleanProp(model, prefix + ".useNativeEncoding",
        message("spring.cloud.stream.kafka.streams.default.producer.useNativeEncoding"),
        true, message("spring.cloud.stream.kafka.streams.default.producer.useNativeEncoding.tooltip"))

    stringProp(model, prefix + ".dlqName",
        message("spring.cloud.stream.kafka.streams.default.consumer.dlqName"),
        tooltip = message("spring.cloud.stream.kafka.streams.default.consumer.dlqName.tooltip"))

    // Repeats the startOffset mapping from consumerProperties, so prompt and option text are again
    // "earliest" for StartOffset.EARLIEST.
    enumProp(model, prefix + ".startOffset",
        message("spring.cloud.stream.kafka.bindings.consumer.startOffset"),
        StartOffset::class.java,
        tooltip = message("spring.cloud.stream.kafka.bindings.consumer.startOffset.tooltip"),
        prompt = StartOffset.EARLIEST.name.lowercase(), optionValueProvider = { it.name.lowercase() }
    )

    // Here the option text is the lowercased constant name, while the prompt stays the fixed
    // literal "logAndFail" and is not derived from a constant.
    enumProp(model, prefix + ".deserializationExceptionHandler",
        message("spring.cloud.stream.kafka.streams.binder.deserializationExceptionHandler"),
        DeserializationExceptionHandler::class.java,
        tooltip = message("spring.cloud.stream.kafka.streams.binder.deserializationExceptionHandler.tooltip"),
        prompt = "logAndFail", optionValueProvider = { it.name.lowercase() }
    )

    stringProp(model, prefix + ".timestampExtractorBeanName",
        message("spring.cloud.stream.kafka.streams.default.consumer.timestampExtractorBeanName"),
        tooltip = message("spring.cloud.stream.kafka.streams.default.consumer.timestampExtractorBeanName.tooltip"))

    // eventTypes is entered as free text through stringProp; this code does no splitting or
    // checking of the value.
    stringProp(model, prefix + ".eventTypes",
        message("spring.cloud.stream.kafka.streams.default.consumer.eventTypes"),
        tooltip = message("spring.cloud.stream.kafka.streams.default.consumer.eventTypes.tooltip"))

    stringProp(model, prefix + ".eventTypeHeaderKey",
        message("spring.cloud.stream.kafka.streams.default.consumer.eventTypeHeaderKey"),
        tooltip = message("spring.cloud.stream.kafka.streams.default.consumer.eventTypeHeaderKey.tooltip"))

    stringProp(model, prefix + ".consumedAs",
        message("spring.cloud.stream.kafka.streams.default.consumer.consumedAs"),
        tooltip = message("spring.cloud.stream.kafka.streams.default.consumer.consumedAs.tooltip"))
}

// ========== Producer ==========

internal fun PTableItemsContainer.producerProperties(model: PropertySourceSpringInspectorModel, prefix: String) {
    // The producer rows follow the same prefix pattern. bufferSize gets prompt "16384" as text.
    intProp(model, prefix + ".bufferSize", message("spring.cloud.stream.kafka.bindings.producer.bufferSize"),
        tooltip = message("spring.cloud.stream.kafka.bindings.producer.bufferSize.tooltip"), prompt = "16384")

    // sync passes false positionally, like the other producer booleans except none; every boolean
    // in this function passes false.
    booleanProp(model, prefix + ".sync",
        message("spring.cloud.stream.kafka.bindings.producer.sync"),
        false, message("spring.cloud.stream.kafka.bindings.producer.sync.tooltip"))

    // The batchTimeout prompt "0" is text, so it reaches intProp as a string, not as a zero value.
    intProp(model, prefix + ".batchTimeout",
        message("spring.cloud.stream.kafka.bindings.producer.batchTimeout"),
        tooltip = message("spring.cloud.stream.kafka.bindings.producer.batchTimeout.tooltip"), prompt = "0")

    stringProp(model, prefix + ".headerPatterns",
        message("spring.cloud.stream.kafka.bindings.producer.headerPatterns"),
        tooltip = message("spring.cloud.stream.kafka.bindings.producer.headerPatterns.tooltip"))

    booleanProp(model, prefix + ".useTopicHeader",
        message("spring.cloud.stream.kafka.bindings.producer.useTopicHeader"),
        false, message("spring.cloud.stream.kafka.bindings.producer.useTopicHeader.tooltip"))

    stringProp(model, prefix + ".recordMetadataChannel",
        message("spring.cloud.stream.kafka.bindings.producer.recordMetadataChannel"),
        tooltip = message("spring.cloud.stream.kafka.bindings.producer.recordMetadataChannel.tooltip"))

    // CompressionType.NONE gives prompt "none", and the options are the lowercased names, so the
    // prompt equals the NONE option text.
    enumProp(model, prefix + ".compressionType",
        message("spring.cloud.stream.kafka.bindings.producer.compressionType"),
        CompressionType::class.java,
        tooltip = message("spring.cloud.stream.kafka.bindings.producer.compressionType.tooltip"),
        prompt = CompressionType.NONE.name.lowercase(), optionValueProvider = { it.name.lowercase() }
    )

    stringProp(model, prefix + ".transactionManager",
        message("spring.cloud.stream.kafka.bindings.producer.transactionManager"),
        tooltip = message("spring.cloud.stream.kafka.bindings.producer.transactionManager.tooltip"))

    // The closeTimeout prompt "30" is passed as text like the other intProp prompts.
    intProp(model, prefix + ".closeTimeout",
        message("spring.cloud.stream.kafka.bindings.producer.closeTimeout"),
        tooltip = message("spring.cloud.stream.kafka.bindings.producer.closeTimeout.tooltip"), prompt = "30")

    booleanProp(model, prefix + ".allowNonTransactional",
        message("spring.cloud.stream.kafka.bindings.producer.allowNonTransactional"),
        false, message("spring.cloud.stream.kafka.bindings.producer.allowNonTransactional.tooltip"))
}

// ========== StreamsProducer ==========

internal fun PTableItemsContainer.producerStreamsProperties(model: PropertySourceSpringInspectorModel, prefix: String) {
    // Adds the same two serde rows as consumerStreamsProperties, with the same message keys. Each
    // call constructs a new CloudStreamKafkaSerdeItem, so each section gets its own item bound to
    // its own prefixed key.
    item(CloudStreamKafkaSerdeItem(model, prefix + ".keySerde",
        message("spring.cloud.stream.kafka.streams.default.producer.keySerde"),
        message("spring.cloud.stream.kafka.streams.default.producer.keySerde.tooltip")
    ))

    item(CloudStreamKafkaSerdeItem(model, prefix + ".valueSerde",
        message("spring.cloud.stream.kafka.streams.default.producer.valueSerde"),
        message("spring.cloud.stream.kafka.streams.default.producer.valueSerde.tooltip")
    ))

    booleanProp(model, prefix + ".useNativeEncoding",
        message("spring.cloud.stream.kafka.streams.default.producer.useNativeEncoding"),
        true, message("spring.cloud.stream.kafka.streams.default.producer.useNativeEncoding.tooltip"))

    // The partitioner is named by a bean-name string; this code does not check that such a bean
    // exists.
    stringProp(model, prefix + ".streamPartitionerBeanName",
        message("spring.cloud.stream.kafka.streams.default.producer.streamPartitionerBeanName"),
        tooltip = message("spring.cloud.stream.kafka.streams.default.producer.streamPartitionerBeanName.tooltip"))

    // producedAs is free text through stringProp with only a tooltip, mirroring consumedAs in the
    // consumer streams section.
    stringProp(model, prefix + ".producedAs",
        message("spring.cloud.stream.kafka.streams.default.producer.producedAs"),
        tooltip = message("spring.cloud.stream.kafka.streams.default.producer.producedAs.tooltip"))
}
