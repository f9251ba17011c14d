/*
 * Lists the tracing backends on offer, each with a display title and a default endpoint, which is
 * empty for NONE.
 */
package com.telsaria.ampsbb.cloud.sleuth

enum class TracingType(val tittle: String, val defaultUrl: String) {
    NONE("NONE", ""),
    ZIPKIN("Zipkin", "http://localhost:9411/zipkin/api/v2/spans"),
    OTLP("OTLP", "http://localhost:4318/v1/traces"),
    WAVEFRONT("Wavefront", "https://longboard.wavefront.com")
}
