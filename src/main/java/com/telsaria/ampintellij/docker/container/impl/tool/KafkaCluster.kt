/*
 * Mutable data holder pairing a Kafka cluster name with its servers.
 */
package com.telsaria.ampintellij.docker.container.impl.tool

import com.telsaria.ampintellij.pg.PgKeepClassMembers

/**
 * Both properties may be null, so callers must check them.
 */
data class KafkaCluster(var name: String?, var servers: List<String>?): PgKeepClassMembers {
}
