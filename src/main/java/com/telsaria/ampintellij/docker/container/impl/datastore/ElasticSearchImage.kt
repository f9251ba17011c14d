/*
 * Gathers the Elasticsearch image name, a list of heap size values and the environment setting
 * names used to configure its container.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

object ElasticSearchImage {
    const val NAME = "elasticsearch"
    /**
     * Starts with an empty string, followed by sizes in ascending order from 512m to 16g.
     */
    val HEAP_SIZES = arrayOf("", "512m", "1g", "2g", "4g", "8g", "16g")

    object Env {
        const val ES_JAVA_OPTS = "ES_JAVA_OPTS"
        const val DISCOVERY_TYPE = "discovery.type"
        // This is a value for DISCOVERY_TYPE, not a variable name.
        const val SINGLE_NODE = "single-node"
        const val XPACK_SECURITY_ENABLED = "xpack.security.enabled"
        const val ELASTIC_PASSWORD = "ELASTIC_PASSWORD"
        // This is the user name placed before ELASTIC_PASSWORD in the health check, not a variable
        // name.
        const val ELASTIC_USER = "elastic"
        const val BOOTSTRAP_MEMORY_LOCK = "bootstrap.memory_lock"
        const val ENROLLMENT_TOKEN = "ENROLLMENT_TOKEN"
        const val NODE_NAME = "node.name"
        const val CLUSTER_NAME = "cluster.name"
        const val DISCOVERY_SEED_HOSTS = "discovery.seed_hosts"
        const val CLUSTER_INITIAL_MASTER_NODES = "cluster.initial_master_nodes"
        const val XPACK_MONITORING_ENABLED = "xpack.monitoring.enabled"
        const val XPACK_ML_ENABLED = "xpack.ml.enabled"
        const val XPACK_GRAPH_ENABLED = "xpack.graph.enabled"
        const val XPACK_WATCHER_ENABLED = "xpack.watcher.enabled"

        // Holds fourteen of the sixteen constants. SINGLE_NODE and ELASTIC_USER are left out
        // because they are values rather than setting names.
        val ALL_ENVS = listOf(
                ELASTIC_PASSWORD,
                ES_JAVA_OPTS,
                ENROLLMENT_TOKEN,
                DISCOVERY_TYPE,
                XPACK_SECURITY_ENABLED,
                BOOTSTRAP_MEMORY_LOCK,
                NODE_NAME,
                CLUSTER_NAME,
                DISCOVERY_SEED_HOSTS,
                CLUSTER_INITIAL_MASTER_NODES,
                XPACK_MONITORING_ENABLED,
                XPACK_ML_ENABLED,
                XPACK_GRAPH_ENABLED,
                XPACK_WATCHER_ENABLED
        )
    }
}
