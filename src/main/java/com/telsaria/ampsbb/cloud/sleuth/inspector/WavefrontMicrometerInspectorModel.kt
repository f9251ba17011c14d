/*
 * Builds the Wavefront section of a tracing inspector table. One public builder adds a group with
 * three top-level string properties, then calls three private helpers that each add a nested group
 * for application, metrics and sender settings. Every row is bound to the same
 * TracingMicrometerInspectorModel under a management.wavefront.* key. Its label comes from
 * SpringCloudBundle using that key, and its tooltip uses the key plus ".tooltip".
 */
package com.telsaria.ampsbb.cloud.sleuth.inspector

import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.util.booleanProp
import com.telsaria.ampsbb.inspector.util.intProp
import com.telsaria.ampsbb.inspector.util.stringProp

/**
 * Has an expression body, so it returns whatever group returns; the helpers are called inside the
 * group's block, whose receiver must itself be a PTableItemsContainer for these extension calls to
 * compile.
 */
fun PTableItemsContainer.wavefrontGroup(model: TracingMicrometerInspectorModel) =
        group(SpringCloudBundle.message("management.wavefront")) {
            stringProp(model, "management.wavefront.api-token", SpringCloudBundle.message("management.wavefront.api-token"), tooltip = SpringCloudBundle.message("management.wavefront.api-token.tooltip"))
            stringProp(model, "management.wavefront.source", SpringCloudBundle.message("management.wavefront.source"), tooltip = SpringCloudBundle.message("management.wavefront.source.tooltip"))
            // The prompt URL is a literal string rather than a bundle message, and the URI row is
            // the only one of the three top-level rows given a prompt.
            stringProp(model, "management.wavefront.uri", SpringCloudBundle.message("management.wavefront.uri"), prompt = "https://longboard.wavefront.com", tooltip = SpringCloudBundle.message("management.wavefront.uri.tooltip"))

            // The three subgroups are added after the top-level rows and in this order:
            // application, metrics, sender.
            applicationGroup(model)
            metricsWavefrontGroup(model)
            senderGroup(model)
        }

private fun PTableItemsContainer.applicationGroup(model: TracingMicrometerInspectorModel) {

    // Unlike the outer group, the subgroup titles "Application", "Metrics" and "Sender" are
    // literals rather than SpringCloudBundle lookups.
    group("Application") {
        stringProp(model, "management.wavefront.application.cluster-name", SpringCloudBundle.message("management.wavefront.application.cluster-name"), tooltip = SpringCloudBundle.message("management.wavefront.application.cluster-name.tooltip"))
        stringProp(model, "management.wavefront.application.custom-tags", SpringCloudBundle.message("management.wavefront.application.custom-tags"), tooltip = SpringCloudBundle.message("management.wavefront.application.custom-tags.tooltip"))
        // Only the application name row carries a prompt; the other four application rows have
        // none.
        stringProp(model, "management.wavefront.application.name", SpringCloudBundle.message("management.wavefront.application.name"), prompt = "unnamed_application", tooltip = SpringCloudBundle.message("management.wavefront.application.name.tooltip"))
        stringProp(model, "management.wavefront.application.service-name", SpringCloudBundle.message("management.wavefront.application.service-name"), tooltip = SpringCloudBundle.message("management.wavefront.application.service-name.tooltip"))
        stringProp(model, "management.wavefront.application.shard-name", SpringCloudBundle.message("management.wavefront.application.shard-name"), tooltip = SpringCloudBundle.message("management.wavefront.application.shard-name.tooltip"))
    }
}

private fun PTableItemsContainer.metricsWavefrontGroup(model: TracingMicrometerInspectorModel) {

    group("Metrics") {
        // Counts such as the batch size use intProp, while durations like connect-timeout stay
        // stringProp with prompts such as "1s", so duration values are held as text with their
        // unit suffix.
        intProp(model, "management.wavefront.metrics.export.batch-size", SpringCloudBundle.message("management.wavefront.metrics.export.batch-size"), prompt = "10000", tooltip = SpringCloudBundle.message("management.wavefront.metrics.export.batch-size.tooltip"))
        stringProp(model, "management.wavefront.metrics.export.connect-timeout", SpringCloudBundle.message("management.wavefront.metrics.export.connect-timeout"), prompt = "1s", tooltip = SpringCloudBundle.message("management.wavefront.metrics.export.connect-timeout.tooltip"))
        // The enabled switch is the only boolean row in this section and takes a defaultValue of
        // true instead of a prompt.
        booleanProp(model, "management.wavefront.metrics.export.enabled", SpringCloudBundle.message("management.wavefront.metrics.export.enabled"), defaultValue = true, tooltip = SpringCloudBundle.message("management.wavefront.metrics.export.enabled.tooltip"))
        stringProp(model, "management.wavefront.metrics.export.global-prefix", SpringCloudBundle.message("management.wavefront.metrics.export.global-prefix"), tooltip = SpringCloudBundle.message("management.wavefront.metrics.export.global-prefix.tooltip"))
        stringProp(model, "management.wavefront.metrics.export.read-timeout", SpringCloudBundle.message("management.wavefront.metrics.export.read-timeout"), prompt = "10s", tooltip = SpringCloudBundle.message("management.wavefront.metrics.export.read-timeout.tooltip"))
        stringProp(model, "management.wavefront.metrics.export.step", SpringCloudBundle.message("management.wavefront.metrics.export.step"), prompt = "1m", tooltip = SpringCloudBundle.message("management.wavefront.metrics.export.step.tooltip"))
    }
}

private fun PTableItemsContainer.senderGroup(model: TracingMicrometerInspectorModel) {

    group("Sender") {
        // The sender batch size and max queue size are integer rows with prompts "10000" and
        // "50000"; flush-interval follows the duration-as-string pattern.
        intProp(model, "management.wavefront.sender.batch-size", SpringCloudBundle.message("management.wavefront.sender.batch-size"), prompt = "10000", tooltip = SpringCloudBundle.message("management.wavefront.sender.batch-size.tooltip"))
        stringProp(model, "management.wavefront.sender.flush-interval", SpringCloudBundle.message("management.wavefront.sender.flush-interval"), prompt = "1s", tooltip = SpringCloudBundle.message("management.wavefront.sender.flush-interval.tooltip"))
        intProp(model, "management.wavefront.sender.max-queue-size", SpringCloudBundle.message("management.wavefront.sender.max-queue-size"), prompt = "50000", tooltip = SpringCloudBundle.message("management.wavefront.sender.max-queue-size.tooltip"))
        // message-size is a string row with no prompt, unlike the other three sender rows.
        stringProp(model, "management.wavefront.sender.message-size", SpringCloudBundle.message("management.wavefront.sender.message-size"), tooltip = SpringCloudBundle.message("management.wavefront.sender.message-size.tooltip"))
    }
}
