/*
 * Builds the OTLP part of the tracing inspector table. otlpGroup adds one top-level group that
 * holds a Metrics subgroup followed by a Tracing subgroup. Each row is bound to the given model
 * and one management.otlp key, with its label and tooltip taken from the message bundle. Prompt
 * strings such as 10s, 1m or a localhost URL go with the rows that have them. The only explicit
 * defaultValue is true, for metrics export enabled.
 */
package com.telsaria.ampsbb.cloud.sleuth.inspector

import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle.message
import com.telsaria.ampsbb.cloud.sleuth.AggregationTemporality
import com.telsaria.ampsbb.cloud.sleuth.Compression
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.util.booleanProp
import com.telsaria.ampsbb.inspector.util.enumProp
import com.telsaria.ampsbb.inspector.util.intProp
import com.telsaria.ampsbb.inspector.util.stringProp

import java.util.Locale

/**
 * TracingMicrometerInspectorModel calls this only when the module has the otelWithOtlp dependency.
 * Metrics rows come first because that subgroup is added first.
 */
fun PTableItemsContainer.otlpGroup(model: TracingMicrometerInspectorModel) {
    group(message("management.otlp")) {
        metricsGroup(model)
        tracingGroup(model)
    }
}

/**
 * Connect-timeout, read-timeout and step use stringProp, so duration text like 1s, 10s or 1m is
 * kept as typed. Batch-size is the only integer row in this group.
 */
private fun PTableItemsContainer.metricsGroup(model: TracingMicrometerInspectorModel) {
    group("Metrics") {
        // Options come from the AggregationTemporality constants, with no optionValueProvider to
        // reshape them.
        enumProp(model, "management.otlp.metrics.export.aggregation-temporality", message("management.otlp.metrics.export.aggregation-temporality"), enumClass = AggregationTemporality::class.java, tooltip = message("management.otlp.metrics.export.aggregation-temporalitytooltip"))
        intProp(model, "management.otlp.metrics.export.batch-size", message("management.otlp.metrics.export.batch-size"), tooltip = message("management.otlp.metrics.export.batch-size.tooltip"), prompt = "10000")
        stringProp(model, "management.otlp.metrics.export.connect-timeout", message("management.otlp.metrics.export.connect-timeout"), prompt = "1s", tooltip = message("management.otlp.metrics.export.connect-timeout.tooltip"))
        // Shown as true when the key is not set in the source.
        booleanProp(model, "management.otlp.metrics.export.enabled", message("management.otlp.metrics.export.enabled"), defaultValue = true, tooltip = message("management.otlp.metrics.export.enabled.tooltip"))
        // Headers and resource attributes are single free-text rows; no structure is checked here.
        stringProp(model, "management.otlp.metrics.export.headers", message("management.otlp.metrics.export.headers"), tooltip = message("management.otlp.metrics.export.headers.tooltip"))
        stringProp(model, "management.otlp.metrics.export.read-timeout", message("management.otlp.metrics.export.read-timeout"), prompt = "10s", tooltip = message("management.otlp.metrics.export.read-timeout.tooltip"))
        stringProp(model, "management.otlp.metrics.export.resource-attributes", message("management.otlp.metrics.export.resource-attributes"), tooltip = message("management.otlp.metrics.export.resource-attributes.tooltip"))
        stringProp(model, "management.otlp.metrics.export.step", message("management.otlp.metrics.export.step"), prompt = "1m", tooltip = message("management.otlp.metrics.export.step.tooltip"))
        stringProp(model, "management.otlp.metrics.export.url", message("management.otlp.metrics.export.url"), prompt = "http://localhost:4318/v1/metrics", tooltip = message("management.otlp.metrics.export.url.tooltip"))
    }
}

/**
 * These rows hold tracing export settings: compression, endpoint, headers and timeout.
 */
private fun PTableItemsContainer.tracingGroup(model: TracingMicrometerInspectorModel) {
    group("Tracing") {
        // optionValueProvider lowercases each Compression constant with Locale.ROOT, so a constant
        // named NONE would be offered as none, matching the prompt. The root locale keeps the
        // result independent of the user's locale.
        enumProp(model, "management.otlp.tracing.compression", message("management.otlp.tracing.compression"), enumClass = Compression::class.java, prompt = "none", tooltip = message("management.otlp.tracing.compression.tooltip"), optionValueProvider = { it.toString().lowercase(Locale.ROOT) })
        stringProp(model, "management.otlp.tracing.endpoint", message("management.otlp.tracing.endpoint"), prompt = "http://localhost:4318/v1/traces", tooltip = message("management.otlp.tracing.endpoint.tooltip"))
        stringProp(model, "management.otlp.tracing.headers", message("management.otlp.tracing.headers"), tooltip = message("management.otlp.tracing.headers.tooltip"))
        stringProp(model, "management.otlp.tracing.timeout", message("management.otlp.tracing.timeout"), prompt = "10s", tooltip = message("management.otlp.tracing.timeout.tooltip"))
    }
}
