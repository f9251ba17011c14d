/*
 * Holds the container name and Docker image reference for Prometheus.
 */
package com.telsaria.ampintellij.docker.container.impl.observability

object PrometheusImage {

    const val NAME = "prometheus"
    const val IMAGE = "prom/prometheus"
}
