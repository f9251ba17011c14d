/*
 * Holds the fixed settings for running a Kafka container: image name and tag, three default ports,
 * two image providers, two cluster coordination modes, and the environment variable names each
 * provider reads. Provider ties an image repository to an environment prefix and a data directory.
 * The short names in Env carry no prefix. The prefixed names in the two lists match a short name
 * joined to a provider prefix with an underscore: KAFKA plus NODE_ID gives KAFKA_NODE_ID, and
 * KAFKA_CFG plus NODE_ID gives KAFKA_CFG_NODE_ID. Everything here is a constant or a read-only
 * list, so there is no state to order or share.
 */
package com.telsaria.ampintellij.docker.container.impl.mq

object KafkaImage {
    const val NAME = "kafka"
    /**
     * A tag, not a version number, so the image it selects can change whenever the repository
     * publishes a newer build under it.
     */
    const val LATEST = "latest"

    /**
     * The three ports are all different. Keep them distinct when changing one, since each serves a
     * separate listener in the same container.
     */
    const val DEFAULT_OUTER_PORT = 29092  // for use in outside of docker network
    const val DEFAULT_INNER_PORT = 9093   // for kafka to listen on inside of docker network
    const val DEFAULT_DOCKER_PORT = 9092  // internal kafka port used internally in docker network by kafka for connecting (and default image port)

    /**
     * Each provider gives a display title, a lookup key, the repository path to pull from, the
     * prefix for its environment names and the directory its data lives in. In Docker's
     * repository:tag form, CONFLUENTINC with LATEST reads confluentinc/cp-kafka:latest.
     */
    enum class Provider(
        val title: String,
        val key: String,
        val imageBase: String,
        val prefix: String,
        val dataPath: String,
    ) {
        /**
         * The key here differs from imageBase, so the two fields cannot stand in for each other.
         * The prefix KAFKA matches the names in ALL_CONFLUENTINC_ENVS.
         */
        CONFLUENTINC("Confluent", "confluent/kafka", "confluentinc/cp-kafka", "KAFKA", "/var/lib/kafka/data"),
        /**
         * The key and imageBase are the same string here. The prefix KAFKA_CFG matches most names
         * in ALL_BITNAMI_ENVS.
         */
        BITNAMI("Bitnami", "bitnami/kafka", "bitnami/kafka", "KAFKA_CFG", "/bitnami/kafka")
    }

    /**
     * The two ways a Kafka cluster coordinates its nodes. KRaft uses the PROCESS_ROLES,
     * CONTROLLER_QUORUM_VOTERS and CONTROLLER_LISTENER_NAMES settings, and ZooKeeper mode uses
     * BROKER_ID and ZOOKEEPER_CONNECT. The title is the display text.
     */
    enum class Synchronized(val title: String) {
        KRAFT("KRaft"),
        ZOOKEEPER("Zookeeper")
    }

    /**
     * The first block holds unprefixed names plus a few plain values. The later blocks hold fully
     * spelled names for each provider.
     */
    object Env {
        const val NODE_ID = "NODE_ID"
        const val CLUSTER_ID = "CLUSTER_ID"
        const val PROCESS_ROLES = "PROCESS_ROLES"
        const val CONTROLLER_QUORUM_VOTERS = "CONTROLLER_QUORUM_VOTERS"
        const val CONTROLLER_LISTENER_NAMES = "CONTROLLER_LISTENER_NAMES"
        const val LISTENERS = "LISTENERS"
        const val BROKER_ID = "BROKER_ID"
        const val ZOOKEEPER_CONNECT = "ZOOKEEPER_CONNECT"
        const val LISTENER_SECURITY_PROTOCOL_MAP = "LISTENER_SECURITY_PROTOCOL_MAP"
        const val INTER_BROKER_LISTENER_NAME = "INTER_BROKER_LISTENER_NAME"
        const val ADVERTISED_LISTENERS = "ADVERTISED_LISTENERS"
        const val OFFSETS_TOPIC_REPLICATION_FACTOR = "OFFSETS_TOPIC_REPLICATION_FACTOR"
        /**
         * These three are listener names that go into variable values, not variable names
         * themselves.
         */
        const val PLAINTEXT = "PLAINTEXT"
        const val CONTROLLER = "CONTROLLER"
        const val PLAINTEXT_HOST = "PLAINTEXT_HOST"
        /**
         * Lowercase because it is a container name, not an environment key.
         */
        const val ZOOKEEPER_CONTAINER_NAME = "zookeeper"

        // Confluent envs

        const val KAFKA_OPTS = "KAFKA_OPTS"
        const val KSQL_OPTS = "KSQL_OPTS"
        const val REBALANCER_OPTS = "REBALANCER_OPTS"
        const val CONTROL_CENTER_OPTS = "CONTROL_CENTER_OPTS"
        const val SCHEMA_REGISTRY_OPTS = "SCHEMA_REGISTRY_OPTS"
        const val KAFKAREST_OPTS = "KAFKAREST_OPTS"
        const val SECURITY_PLUGINS_OPTS = "SECURITY_PLUGINS_OPTS"

        const val KAFKA_ADVERTISED_LISTENERS = "KAFKA_ADVERTISED_LISTENERS"
        const val KAFKA_BROKER_ID = "KAFKA_BROKER_ID"
        const val KAFKA_ZOOKEEPER_CONNECT = "KAFKA_ZOOKEEPER_CONNECT"
        const val KAFKA_LISTENER_SECURITY_PROTOCOL_MAP = "KAFKA_LISTENER_SECURITY_PROTOCOL_MAP"
        const val KAFKA_INTER_BROKER_LISTENER_NAME = "KAFKA_INTER_BROKER_LISTENER_NAME"
        const val KAFKA_AUTO_CREATE_TOPICS_ENABLE = "KAFKA_AUTO_CREATE_TOPICS_ENABLE"
        const val KAFKA_DELETE_TOPIC_ENABLE = "KAFKA_DELETE_TOPIC_ENABLE"
        const val KAFKA_LOG_DIRS = "KAFKA_LOG_DIRS"
        const val KAFKA_NUM_PARTITIONS= "KAFKA_NUM_PARTITIONS"
        const val KAFKA_DEFAULT_REPLICATION_FACTOR = "KAFKA_DEFAULT_REPLICATION_FACTOR"
        const val KAFKA_OFFSETS_TOPIC_REPLICATION_FACTOR = "KAFKA_OFFSETS_TOPIC_REPLICATION_FACTOR"
        const val KAFKA_GROUP_INITIAL_REBALANCE_DELAY_MS = "KAFKA_GROUP_INITIAL_REBALANCE_DELAY_MS"
        const val KAFKA_JMX_PORT = "KAFKA_JMX_PORT"
        const val KAFKA_JMX_HOSTNAME = "KAFKA_JMX_HOSTNAME"
        const val KAFKA_JMX_OPTS = "KAFKA_JMX_OPTS"
        const val KAFKA_CONFLUENT_SUPPORT_METRICS_ENABLE = "KAFKA_CONFLUENT_SUPPORT_METRICS_ENABLE"
        const val CONTROL_CENTER_JMX_OPTS = "CONTROL_CENTER_JMX_OPTS"
        const val KAFKAREST_JMX_OPTS = "KAFKAREST_JMX_OPTS"
        const val KSQL_JMX_OPTS = "KSQL_JMX_OPTS"
        const val REBALANCER_JMX_OPTS = "REBALANCER_JMX_OPTS"
        const val SCHEMA_REGISTRY_JMX_OPTS = "SCHEMA_REGISTRY_JMX_OPTS"
        const val KAFKA_NODE_ID = "KAFKA_NODE_ID"
        const val KAFKA_PROCESS_ROLES = "KAFKA_PROCESS_ROLES"
        const val KAFKA_CONTROLLER_QUORUM_VOTERS = "KAFKA_CONTROLLER_QUORUM_VOTERS"
        const val KAFKA_LISTENERS = "KAFKA_LISTENERS"
        const val KAFKA_CONTROLLER_LISTENER_NAMES = "KAFKA_CONTROLLER_LISTENER_NAMES"

        /**
         * Contains each of the 33 constants in the Confluent block plus the unprefixed CLUSTER_ID,
         * 34 entries in all. The order differs slightly from the declarations: KSQL_OPTS comes
         * first. A constant added to the block is left out of this list unless it is added here
         * too.
         */
        val ALL_CONFLUENTINC_ENVS = listOf(
            KSQL_OPTS,
            KAFKA_OPTS,
            REBALANCER_OPTS,
            CONTROL_CENTER_OPTS,
            SCHEMA_REGISTRY_OPTS,
            KAFKAREST_OPTS,
            SECURITY_PLUGINS_OPTS,
            KAFKA_ADVERTISED_LISTENERS,
            KAFKA_BROKER_ID,
            KAFKA_ZOOKEEPER_CONNECT,
            KAFKA_LISTENER_SECURITY_PROTOCOL_MAP,
            KAFKA_INTER_BROKER_LISTENER_NAME,
            KAFKA_AUTO_CREATE_TOPICS_ENABLE,
            KAFKA_DELETE_TOPIC_ENABLE,
            KAFKA_LOG_DIRS,
            KAFKA_NUM_PARTITIONS,
            KAFKA_DEFAULT_REPLICATION_FACTOR,
            KAFKA_OFFSETS_TOPIC_REPLICATION_FACTOR,
            KAFKA_GROUP_INITIAL_REBALANCE_DELAY_MS,
            KAFKA_JMX_PORT,
            KAFKA_JMX_HOSTNAME,
            KAFKA_JMX_OPTS,
            KAFKA_CONFLUENT_SUPPORT_METRICS_ENABLE,
            CONTROL_CENTER_JMX_OPTS,
            KAFKAREST_JMX_OPTS,
            KSQL_JMX_OPTS,
            REBALANCER_JMX_OPTS,
            SCHEMA_REGISTRY_JMX_OPTS,
            KAFKA_NODE_ID,
            KAFKA_PROCESS_ROLES,
            KAFKA_CONTROLLER_QUORUM_VOTERS,
            KAFKA_LISTENERS,
            CLUSTER_ID,
            KAFKA_CONTROLLER_LISTENER_NAMES
        )

        // Bitnami envs
        const val KAFKA_CFG_NODE_ID = "KAFKA_CFG_NODE_ID"
        const val KAFKA_CFG_PROCESS_ROLES = "KAFKA_CFG_PROCESS_ROLES"
        const val KAFKA_CFG_LISTENERS = "KAFKA_CFG_LISTENERS"
        const val KAFKA_CFG_LISTENER_SECURITY_PROTOCOL_MAP = "KAFKA_CFG_LISTENER_SECURITY_PROTOCOL_MAP"
        const val KAFKA_CFG_CONTROLLER_QUORUM_VOTERS = "KAFKA_CFG_CONTROLLER_QUORUM_VOTERS"
        const val KAFKA_CFG_CONTROLLER_LISTENER_NAMES = "KAFKA_CFG_CONTROLLER_LISTENER_NAMES"
        /**
         * Several Bitnami names lack the CFG part: the certificate, heap, ZooKeeper, TLS, client,
         * inter-broker, controller and cluster-ID names. They cannot be built from a short name
         * plus the KAFKA_CFG prefix.
         */
        const val KAFKA_CERTIFICATE_PASSWORD = "KAFKA_CERTIFICATE_PASSWORD"
        const val KAFKA_HEAP_OPTS = "KAFKA_HEAP_OPTS"
        const val KAFKA_ZOOKEEPER_PROTOCOL = "KAFKA_ZOOKEEPER_PROTOCOL"
        const val KAFKA_ZOOKEEPER_USER = "KAFKA_ZOOKEEPER_USER"
        const val KAFKA_ZOOKEEPER_PASSWORD= "KAFKA_ZOOKEEPER_PASSWORD"
        const val KAFKA_ZOOKEEPER_TLS_KEYSTORE_PASSWORD = "KAFKA_ZOOKEEPER_TLS_KEYSTORE_PASSWORD"
        const val KAFKA_ZOOKEEPER_TLS_TRUSTSTORE_PASSWORD = "KAFKA_ZOOKEEPER_TLS_TRUSTSTORE_PASSWORD"
        const val KAFKA_ZOOKEEPER_TLS_VERIFY_HOSTNAME = "KAFKA_ZOOKEEPER_TLS_VERIFY_HOSTNAME"
        const val KAFKA_ZOOKEEPER_TLS_TYPE = "KAFKA_ZOOKEEPER_TLS_TYPE"
        const val KAFKA_CFG_ADVERTISED_LISTENERS = "KAFKA_CFG_ADVERTISED_LISTENERS"
        const val KAFKA_CFG_SASL_ENABLED_MECHANISMS = "KAFKA_CFG_SASL_ENABLED_MECHANISMS"
        const val KAFKA_TLS_CLIENT_AUTH = "KAFKA_TLS_CLIENT_AUTH"
        const val KAFKA_TLS_TYPE = "KAFKA_TLS_TYPE"
        const val KAFKA_CLIENT_USERS = "KAFKA_CLIENT_USERS"
        const val KAFKA_CLIENT_PASSWORDS = "KAFKA_CLIENT_PASSWORDS"
        const val KAFKA_CFG_MAX_PARTITION_FETCH_BYTES = "KAFKA_CFG_MAX_PARTITION_FETCH_BYTES"
        const val KAFKA_CFG_MAX_REQUEST_SIZE = "KAFKA_CFG_MAX_REQUEST_SIZE"
        const val KAFKA_CFG_SASL_MECHANISM_INTER_BROKER_PROTOCOL = "KAFKA_CFG_SASL_MECHANISM_INTER_BROKER_PROTOCOL"
        const val KAFKA_INTER_BROKER_USER = "KAFKA_INTER_BROKER_USER"
        const val KAFKA_INTER_BROKER_PASSWORD = "KAFKA_INTER_BROKER_PASSWORD"
        const val KAFKA_CFG_SASL_MECHANISM_CONTROLLER_PROTOCOL = "KAFKA_CFG_SASL_MECHANISM_CONTROLLER_PROTOCOL"
        const val KAFKA_CONTROLLER_USER = "KAFKA_CONTROLLER_USER"
        const val KAFKA_CONTROLLER_PASSWORD = "KAFKA_CONTROLLER_PASSWORD"
        /**
         * The Bitnami list carries its own cluster ID name in place of the CLUSTER_ID entry used
         * in the Confluent list.
         */
        const val KAFKA_KRAFT_CLUSTER_ID = "KAFKA_KRAFT_CLUSTER_ID"
        const val KAFKA_CFG_BACKGROUND_THREADS = "KAFKA_CFG_BACKGROUND_THREADS"
        const val KAFKA_CFG_AUTO_CREATE_TOPICS_ENABLE = "KAFKA_CFG_AUTO_CREATE_TOPICS_ENABLE"
        const val KAFKA_CFG_ZOOKEEPER_CONNECT = "KAFKA_CFG_ZOOKEEPER_CONNECT"

        /**
         * Contains all 33 Bitnami constants in the order they are declared. None of its entries
         * appears in ALL_CONFLUENTINC_ENVS, so the two lists do not overlap.
         */
        val ALL_BITNAMI_ENVS = listOf(
            KAFKA_CFG_NODE_ID,
            KAFKA_CFG_PROCESS_ROLES,
            KAFKA_CFG_LISTENERS,
            KAFKA_CFG_LISTENER_SECURITY_PROTOCOL_MAP,
            KAFKA_CFG_CONTROLLER_QUORUM_VOTERS,
            KAFKA_CFG_CONTROLLER_LISTENER_NAMES,
            KAFKA_CERTIFICATE_PASSWORD,
            KAFKA_HEAP_OPTS,
            KAFKA_ZOOKEEPER_PROTOCOL,
            KAFKA_ZOOKEEPER_USER,
            KAFKA_ZOOKEEPER_PASSWORD,
            KAFKA_ZOOKEEPER_TLS_KEYSTORE_PASSWORD,
            KAFKA_ZOOKEEPER_TLS_TRUSTSTORE_PASSWORD,
            KAFKA_ZOOKEEPER_TLS_VERIFY_HOSTNAME,
            KAFKA_ZOOKEEPER_TLS_TYPE,
            KAFKA_CFG_ADVERTISED_LISTENERS,
            KAFKA_CFG_SASL_ENABLED_MECHANISMS,
            KAFKA_TLS_CLIENT_AUTH,
            KAFKA_TLS_TYPE,
            KAFKA_CLIENT_USERS,
            KAFKA_CLIENT_PASSWORDS,
            KAFKA_CFG_MAX_PARTITION_FETCH_BYTES,
            KAFKA_CFG_MAX_REQUEST_SIZE,
            KAFKA_CFG_SASL_MECHANISM_INTER_BROKER_PROTOCOL,
            KAFKA_INTER_BROKER_USER,
            KAFKA_INTER_BROKER_PASSWORD,
            KAFKA_CFG_SASL_MECHANISM_CONTROLLER_PROTOCOL,
            KAFKA_CONTROLLER_USER,
            KAFKA_CONTROLLER_PASSWORD,
            KAFKA_KRAFT_CLUSTER_ID,
            KAFKA_CFG_BACKGROUND_THREADS,
            KAFKA_CFG_AUTO_CREATE_TOPICS_ENABLE,
            KAFKA_CFG_ZOOKEEPER_CONNECT,
        )
    }

}
