/*
 * Holds the constants for the phpMyAdmin image: its name, the database kinds it can connect to and
 * the environment variable names it reads. Each Database entry resolves its key through
 * DockerImageSupport.withKey to a data-source-aware image support. ALL_ENVS gathers the variable
 * names into one list, which PhpMyAdminDockerImageSupport returns as its suggestions.
 */
package com.telsaria.ampintellij.docker.container.impl.tool

import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.impl.datastore.DataSourceAwareDockerImageSupport

object PhpMyAdminImage {

    const val NAME = "phpmyadmin"

    /**
     * title and key are both nullable, and the entries shown set only a key.
     */
    enum class Database(val title: String?, val key: String?) {

        MYSQL(null, "mysql"),
        MARIADB(null, "mariadb");

        /**
         * A null key, or a lookup result that is not a DataSourceAwareDockerImageSupport, yields
         * null through the safe cast instead of throwing.
         */
        fun imageSupport() = key?.let { DockerImageSupport.withKey(it) as? DataSourceAwareDockerImageSupport<*>? }
    }

    object Env {

        const val PMA_ARBITRARY = "PMA_ARBITRARY"
        const val PMA_HOST = "PMA_HOST"
        const val PMA_PORT = "PMA_PORT"
        const val PMA_USER = "PMA_USER"
        const val PMA_PASSWORD = "PMA_PASSWORD"
        const val PMA_HOSTS = "PMA_HOSTS"
        const val PMA_VERBOSE = "PMA_VERBOSE"
        const val PMA_VERBOSES = "PMA_VERBOSES"
        const val PMA_PORTS = "PMA_PORTS"
        const val PMA_ABSOLUTE_URI = "PMA_ABSOLUTE_URI"
        const val HIDE_PHP_VERSION = "HIDE_PHP_VERSION"
        const val UPLOAD_LIMIT = "UPLOAD_LIMIT"
        const val PMA_CONFIG_BASE64 = "PMA_CONFIG_BASE64"
        const val PMA_USER_CONFIG_BASE64 = "PMA_USER_CONFIG_BASE64"
        const val PMA_UPLOADDIR = "PMA_UPLOADDIR"
        const val PMA_SAVEDIR = "PMA_SAVEDIR"
        const val PMA_CONTROLHOST = "PMA_CONTROLHOST"
        const val PMA_PMADB = "PMA_PMADB"
        const val PMA_CONTROLUSER = "PMA_CONTROLUSER"
        const val PMA_CONTROLPASS = "PMA_CONTROLPASS"
        const val PMA_QUERYHISTORYDB = "PMA_QUERYHISTORYDB"
        const val PMA_QUERYHISTORYMAX = "PMA_QUERYHISTORYMAX"
        const val MAX_EXECUTION_TIME = "MAX_EXECUTION_TIME"
        const val MEMORY_LIMIT = "MEMORY_LIMIT"
        const val APACHE_PORT = "APACHE_PORT"

        /**
         * The list keeps the declaration order above; a constant declared above but left out of
         * this list is not suggested.
         */
        val ALL_ENVS = listOf(
            PMA_ARBITRARY,
            PMA_HOST,
            PMA_PORT,
            PMA_USER,
            PMA_PASSWORD,
            PMA_HOSTS,
            PMA_VERBOSE,
            PMA_VERBOSES,
            PMA_PORTS,
            PMA_ABSOLUTE_URI,
            HIDE_PHP_VERSION,
            UPLOAD_LIMIT,
            PMA_CONFIG_BASE64,
            PMA_USER_CONFIG_BASE64,
            PMA_UPLOADDIR,
            PMA_SAVEDIR,
            PMA_CONTROLHOST,
            PMA_PMADB,
            PMA_CONTROLUSER,
            PMA_CONTROLPASS,
            PMA_QUERYHISTORYDB,
            PMA_QUERYHISTORYMAX,
            MAX_EXECUTION_TIME,
            MEMORY_LIMIT,
            APACHE_PORT
        )
    }
}
