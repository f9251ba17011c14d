/*
 * Lists the tracing bridge options, and each one carries a display title.
 */
package com.telsaria.ampsbb.cloud.sleuth

enum class BridgeType(val tittle: String) {
    BRAVE("OpenZipkin Brave"),
    OTEL("OpenTelemetry")
}
