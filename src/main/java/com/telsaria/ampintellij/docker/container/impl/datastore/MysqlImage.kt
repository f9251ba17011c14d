/*
 * Holds the fixed strings for a MySQL datastore container: its name and its environment variable
 * keys, grouped in Env together with one list of every key.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

object MysqlImage {
    const val NAME = "mysql"

    object Env {
        const val MYSQL_ROOT_PASSWORD = "MYSQL_ROOT_PASSWORD"

        const val MYSQL_USER = "MYSQL_USER"
        const val MYSQL_PASSWORD = "MYSQL_PASSWORD"

        const val MYSQL_DATABASE = "MYSQL_DATABASE"

        const val MYSQL_ALLOW_EMPTY_PASSWORD = "MYSQL_ALLOW_EMPTY_PASSWORD"
        const val MYSQL_RANDOM_ROOT_PASSWORD = "MYSQL_RANDOM_ROOT_PASSWORD"
        const val MYSQL_ONETIME_PASSWORD = "MYSQL_ONETIME_PASSWORD"

        const val MYSQL_ROOT_HOST = "MYSQL_ROOT_HOST"
        const val MYSQL_LOG_CONSOLE = "MYSQL_LOG_CONSOLE"

        /**
         * Holds all nine keys in declaration order, so code that walks this list sees the root
         * password first and console logging last.
         */
        val ALL_ENVS = listOf(
            MYSQL_ROOT_PASSWORD,
            MYSQL_USER,
            MYSQL_PASSWORD,
            MYSQL_DATABASE,
            MYSQL_ALLOW_EMPTY_PASSWORD,
            MYSQL_RANDOM_ROOT_PASSWORD,
            MYSQL_ONETIME_PASSWORD,
            MYSQL_ROOT_HOST,
            MYSQL_LOG_CONSOLE
        )
    }
}
