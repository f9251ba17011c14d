/*
 * Adds the Zipkin tracing group to the inspector table with three string rows bound to the same
 * TracingMicrometerInspectorModel type used by the Wavefront builder, each labelled and tooltipped
 * from SpringCloudBundle by its management.zipkin.tracing.* key.
 */
package com.telsaria.ampsbb.cloud.sleuth.inspector

import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.util.stringProp

fun PTableItemsContainer.zipkinGroup(model: TracingMicrometerInspectorModel) =
        group(SpringCloudBundle.message("management.zipkin.tracing")) {
            // Both timeouts are kept as strings with unit-suffixed prompts, "1s" and "10s", rather
            // than as integer rows.
            stringProp(model, "management.zipkin.tracing.connect-timeout", SpringCloudBundle.message("management.zipkin.tracing.connect-timeout"), prompt = "1s", tooltip = SpringCloudBundle.message("management.zipkin.tracing.connect-timeout.tooltip"))
            stringProp(model, "management.zipkin.tracing.endpoint", SpringCloudBundle.message("management.zipkin.tracing.endpoint"), prompt = "http://localhost:9411/api/v2/spans", tooltip = SpringCloudBundle.message("management.zipkin.tracing.endpoint.tooltip"))
            stringProp(model, "management.zipkin.tracing.read-timeout", SpringCloudBundle.message("management.zipkin.tracing.read-timeout"), prompt = "10s", tooltip = SpringCloudBundle.message("management.zipkin.tracing.read-timeout.tooltip"))
        }
