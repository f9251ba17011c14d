/*
 * Holds the Hazelcast container's NAME and IMAGE strings, plus a nested Env object of environment
 * variable names kept as compile-time string constants.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

object HazelcastImage {
    const val NAME: String = "hazelcast"

    const val IMAGE: String = "hazelcast/hazelcast"

    object Env {
        const val HZ_CLUSTERNAME: String = "HZ_CLUSTERNAME"
        const val HZ_NETWORK_PUBLICADDRESS: String = "HZ_NETWORK_PUBLICADDRESS"
        /**
         * Unlike every other constant in Env, its string is not its own identifier, and ALL_ENV
         * leaves it out.
         */
        const val DEFAULT_CLUSTER_NAME: String = "dev"
        const val HAZELCAST_CONFIG: String = "HAZELCAST_CONFIG"
        const val JAVA_OPTS: String = "JAVA_OPTS"
        const val CLASSPATH: String = "CLASSPATH"
        const val LOGGING_LEVEL: String = "LOGGING_LEVEL"
        const val PROMETHEUS_PORT: String = "PROMETHEUS_PORT"
        const val LOGGING_CONFIG: String = "LOGGING_CONFIG"
        const val JAVA_TOOL_OPTIONS: String = "JAVA_TOOL_OPTIONS"
        const val HZ_NETWORK_PORT_AUTOINCREMENT: String = "HZ_NETWORK_PORT_AUTOINCREMENT"
        const val HZ_NETWORK_PORT_PORTCOUNT: String = "HZ_NETWORK_PORT_PORTCOUNT"
        const val HZ_NETWORK_PORT_PORT: String = "HZ_NETWORK_PORT_PORT"

        /**
         * Lists the other twelve Env names in declaration order. It is a plain val, not a const,
         * so a newly added constant appears here only if it is appended by hand.
         */
        val ALL_ENV = listOf (
            HZ_CLUSTERNAME,
            HZ_NETWORK_PUBLICADDRESS,
            HAZELCAST_CONFIG,
            JAVA_OPTS,
            CLASSPATH,
            LOGGING_LEVEL,
            PROMETHEUS_PORT,
            LOGGING_CONFIG,
            JAVA_TOOL_OPTIONS,
            HZ_NETWORK_PORT_AUTOINCREMENT,
            HZ_NETWORK_PORT_PORTCOUNT,
            HZ_NETWORK_PORT_PORT
        )
    }

}
