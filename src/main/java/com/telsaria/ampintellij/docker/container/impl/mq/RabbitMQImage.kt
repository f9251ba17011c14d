/*
 * Holds, as compile-time text and one port number, the identifiers needed to describe a RabbitMQ
 * Docker container: the image name, an image tag word, the default credential text, the management
 * port and the names of environment variables the broker reads. The nested Env object keeps each
 * variable name as its own constant. It also gathers all of them into one ordered list, so callers
 * can either refer to a single variable or iterate over every known one.
 */
package com.telsaria.ampintellij.docker.container.impl.mq

/**
 * As an object it holds no mutable state. Every member except ALL_ENVS is a const, which Kotlin
 * inlines at each use site, so code compiled against an old value keeps that value until it is
 * recompiled.
 */
object RabbitMQImage {
    const val NAME = "rabbitmq"
    /**
     * RabbitMQ's built-in default account uses this same text as both its user name and its
     * password, so this one constant can stand for either.
     */
    const val GUEST = "guest"
    /**
     * The official image publishes tag variants containing this word, and those variants bundle
     * the management plugin with its web UI.
     */
    const val MANAGEMENT = "management"
    /**
     * This is the management plugin's HTTP port. Nothing listens on it unless the container runs
     * an image variant with that plugin enabled.
     */
    const val MANAGEMENT_PORT = 15672

    /**
     * Each value is spelled exactly like its constant's name, so the text handed to the container
     * matches the identifier used in code.
     */
    object Env {
        const val RABBITMQ_DEFAULT_USER = "RABBITMQ_DEFAULT_USER"
        const val RABBITMQ_DEFAULT_PASS = "RABBITMQ_DEFAULT_PASS"
        const val RABBITMQ_DEFAULT_VHOST = "RABBITMQ_DEFAULT_VHOST"
        const val RABBITMQ_NODE_IP_ADDRESS = "RABBITMQ_NODE_IP_ADDRESS"
        const val RABBITMQ_NODE_PORT = "RABBITMQ_NODE_PORT"
        const val RABBITMQ_DIST_PORT = "RABBITMQ_DIST_PORT"
        /**
         * The ERL_EPMD names configure Erlang's port mapper daemon rather than the RabbitMQ
         * application itself.
         */
        const val ERL_EPMD_ADDRESS = "ERL_EPMD_ADDRESS"
        const val ERL_EPMD_PORT = "ERL_EPMD_PORT"
        const val RABBITMQ_DISTRIBUTION_BUFFER_SIZE = "RABBITMQ_DISTRIBUTION_BUFFER_SIZE"
        const val RABBITMQ_NODENAME = "RABBITMQ_NODENAME"
        const val RABBITMQ_CONFIG_FILE = "RABBITMQ_CONFIG_FILE"
        const val RABBITMQ_CONFIG_FILES = "RABBITMQ_CONFIG_FILES"
        const val RABBITMQ_ADVANCED_CONFIG_FILE = "RABBITMQ_ADVANCED_CONFIG_FILE"
        const val RABBITMQ_CONF_ENV_FILE = "RABBITMQ_CONF_ENV_FILE"
        const val RABBITMQ_LOG_BASE = "RABBITMQ_LOG_BASE"
        const val RABBITMQ_MNESIA_BASE = "RABBITMQ_MNESIA_BASE"
        const val RABBITMQ_MNESIA_DIR = "RABBITMQ_MNESIA_DIR"
        const val RABBITMQ_PLUGINS_DIR = "RABBITMQ_PLUGINS_DIR"
        const val RABBITMQ_PLUGINS_EXPAND_DIR = "RABBITMQ_PLUGINS_EXPAND_DIR"
        const val RABBITMQ_USE_LONGNAME = "RABBITMQ_USE_LONGNAME"
        const val RABBITMQ_SERVICENAME = "RABBITMQ_SERVICENAME"
        const val RABBITMQ_CONSOLE_LOG = "RABBITMQ_CONSOLE_LOG"
        const val RABBITMQ_SERVER_CODE_PATH = "RABBITMQ_SERVER_CODE_PATH"
        const val RABBITMQ_CTL_ERL_ARGS = "RABBITMQ_CTL_ERL_ARGS"
        const val RABBITMQ_SERVER_ERL_ARGS = "RABBITMQ_SERVER_ERL_ARGS"
        const val RABBITMQ_SERVER_ADDITIONAL_ERL_ARGS = "RABBITMQ_SERVER_ADDITIONAL_ERL_ARGS"
        const val RABBITMQ_SERVER_START_ARGS = "RABBITMQ_SERVER_START_ARGS"
        const val HOSTNAME = "HOSTNAME"
        const val COMPUTERNAME = "COMPUTERNAME"
        const val ERLANG_SERVICE_MANAGER_PATH = "ERLANG_SERVICE_MANAGER_PATH"
        const val RABBITMQ_DEFAULT_PASS_FILE = "RABBITMQ_DEFAULT_PASS_FILE"
        const val RABBITMQ_DEFAULT_USER_FILE = "RABBITMQ_DEFAULT_USER_FILE"
        /**
         * Two parallel groups follow. The MANAGEMENT_SSL names apply to the management listener,
         * while the plain SSL names, starting at RABBITMQ_SSL_CACERTFILE, apply to the broker's
         * main listener.
         */
        const val RABBITMQ_MANAGEMENT_SSL_CACERTFILE = "RABBITMQ_MANAGEMENT_SSL_CACERTFILE"
        const val RABBITMQ_MANAGEMENT_SSL_CERTFILE = "RABBITMQ_MANAGEMENT_SSL_CERTFILE"
        const val RABBITMQ_MANAGEMENT_SSL_DEPTH = "RABBITMQ_MANAGEMENT_SSL_DEPTH"
        const val RABBITMQ_MANAGEMENT_SSL_FAIL_IF_NO_PEER_CERT = "RABBITMQ_MANAGEMENT_SSL_FAIL_IF_NO_PEER_CERT"
        const val RABBITMQ_MANAGEMENT_SSL_KEYFILE = "RABBITMQ_MANAGEMENT_SSL_KEYFILE"
        const val RABBITMQ_MANAGEMENT_SSL_VERIFY = "RABBITMQ_MANAGEMENT_SSL_VERIFY"
        const val RABBITMQ_SSL_CACERTFILE = "RABBITMQ_SSL_CACERTFILE"
        const val RABBITMQ_SSL_CERTFILE = "RABBITMQ_SSL_CERTFILE"
        const val RABBITMQ_SSL_DEPTH = "RABBITMQ_SSL_DEPTH"
        const val RABBITMQ_SSL_FAIL_IF_NO_PEER_CERT = "RABBITMQ_SSL_FAIL_IF_NO_PEER_CERT"
        const val RABBITMQ_SSL_KEYFILE = "RABBITMQ_SSL_KEYFILE"
        const val RABBITMQ_SSL_VERIFY = "RABBITMQ_SSL_VERIFY"
        const val RABBITMQ_VM_MEMORY_HIGH_WATERMARK = "RABBITMQ_VM_MEMORY_HIGH_WATERMARK"

        /**
         * This list is written out by hand, so a constant added above is absent from it until it
         * is also added here. It currently holds all 45 names in declaration order, with no
         * duplicates. It is a plain val, built once when Env is first accessed, and its read-only
         * List type stops callers from changing it.
         */
        val ALL_ENVS = listOf(
                RABBITMQ_DEFAULT_USER,
                RABBITMQ_DEFAULT_PASS,
                RABBITMQ_DEFAULT_VHOST,
                RABBITMQ_NODE_IP_ADDRESS,
                RABBITMQ_NODE_PORT,
                RABBITMQ_DIST_PORT,
                ERL_EPMD_ADDRESS,
                ERL_EPMD_PORT,
                RABBITMQ_DISTRIBUTION_BUFFER_SIZE,
                RABBITMQ_NODENAME,
                RABBITMQ_CONFIG_FILE,
                RABBITMQ_CONFIG_FILES,
                RABBITMQ_ADVANCED_CONFIG_FILE,
                RABBITMQ_CONF_ENV_FILE,
                RABBITMQ_LOG_BASE,
                RABBITMQ_MNESIA_BASE,
                RABBITMQ_MNESIA_DIR,
                RABBITMQ_PLUGINS_DIR,
                RABBITMQ_PLUGINS_EXPAND_DIR,
                RABBITMQ_USE_LONGNAME,
                RABBITMQ_SERVICENAME,
                RABBITMQ_CONSOLE_LOG,
                RABBITMQ_SERVER_CODE_PATH,
                RABBITMQ_CTL_ERL_ARGS,
                RABBITMQ_SERVER_ERL_ARGS,
                RABBITMQ_SERVER_ADDITIONAL_ERL_ARGS,
                RABBITMQ_SERVER_START_ARGS,
                HOSTNAME,
                COMPUTERNAME,
                ERLANG_SERVICE_MANAGER_PATH,
                RABBITMQ_DEFAULT_PASS_FILE,
                RABBITMQ_DEFAULT_USER_FILE,
                RABBITMQ_MANAGEMENT_SSL_CACERTFILE,
                RABBITMQ_MANAGEMENT_SSL_CERTFILE,
                RABBITMQ_MANAGEMENT_SSL_DEPTH,
                RABBITMQ_MANAGEMENT_SSL_FAIL_IF_NO_PEER_CERT,
                RABBITMQ_MANAGEMENT_SSL_KEYFILE,
                RABBITMQ_MANAGEMENT_SSL_VERIFY,
                RABBITMQ_SSL_CACERTFILE,
                RABBITMQ_SSL_CERTFILE,
                RABBITMQ_SSL_DEPTH,
                RABBITMQ_SSL_FAIL_IF_NO_PEER_CERT,
                RABBITMQ_SSL_KEYFILE,
                RABBITMQ_SSL_VERIFY,
                RABBITMQ_VM_MEMORY_HIGH_WATERMARK
        )
    }
}
