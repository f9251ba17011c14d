/*
 * Pairs the NAME string "mariadb" with a nested Env object of environment variable names, each
 * kept as a compile-time string constant whose value matches its own identifier. ALL_ENVS gathers
 * every one of those constants into a single read-only list, so callers can walk the whole set
 * instead of naming each key. Unlike HazelcastImage, no IMAGE constant is declared here.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

object MariaDbImage {
    /**
     * As a const, this string is inlined into the code that reads it, so a change reaches other
     * compiled modules only after they are rebuilt.
     */
    const val NAME: String = "mariadb"

    object Env {
        const val MARIADB_ROOT_PASSWORD: String = "MARIADB_ROOT_PASSWORD"
        const val MARIADB_USER: String = "MARIADB_USER"
        const val MARIADB_PASSWORD: String = "MARIADB_PASSWORD"
        const val MARIADB_DATABASE: String = "MARIADB_DATABASE"
        const val MARIADB_ALLOW_EMPTY_PASSWORD: String = "MARIADB_ALLOW_EMPTY_PASSWORD"
        const val MARIADB_AUTO_UPGRADE: String = "MARIADB_AUTO_UPGRADE"
        const val MARIADB_RANDOM_ROOT_PASSWORD: String = "MARIADB_RANDOM_ROOT_PASSWORD"
        const val MARIADB_ROOT_PASSWORD_HASH: String = "MARIADB_ROOT_PASSWORD_HASH"
        /**
         * MYSQL_-prefixed names sit beside their MARIADB_ counterparts as separate constants, and
         * both spellings appear in ALL_ENVS.
         */
        const val MYSQL_ROOT_PASSWORD: String = "MYSQL_ROOT_PASSWORD"
        const val MARIADB_ALLOW_EMPTY_ROOT_PASSWORD: String = "MARIADB_ALLOW_EMPTY_ROOT_PASSWORD"
        const val MYSQL_ALLOW_EMPTY_PASSWORD: String = "MYSQL_ALLOW_EMPTY_PASSWORD"
        const val MYSQL_RANDOM_ROOT_PASSWORD: String = "MYSQL_RANDOM_ROOT_PASSWORD"
        const val MARIADB_ROOT_HOST: String = "MARIADB_ROOT_HOST"
        const val MYSQL_ROOT_HOST: String = "MYSQL_ROOT_HOST"
        const val MYSQL_DATABASE: String = "MYSQL_DATABASE"
        const val MYSQL_USER: String = "MYSQL_USER"
        const val MARIADB_PASSWORD_HASH: String = "MARIADB_PASSWORD_HASH"
        const val MYSQL_PASSWORD: String = "MYSQL_PASSWORD"
        const val MARIADB_MYSQL_LOCALHOST_USER: String = "MARIADB_MYSQL_LOCALHOST_USER"
        const val MARIADB_MYSQL_LOCALHOST_GRANTS: String = "MARIADB_MYSQL_LOCALHOST_GRANTS"
        const val MARIADB_HEALTHCHECK_GRANTS: String = "MARIADB_HEALTHCHECK_GRANTS"
        const val MARIADB_INITDB_SKIP_TZINFO: String = "MARIADB_INITDB_SKIP_TZINFO"
        const val MYSQL_INITDB_SKIP_TZINFO: String = "MYSQL_INITDB_SKIP_TZINFO"
        const val MARIADB_DISABLE_UPGRADE_BACKUP: String = "MARIADB_DISABLE_UPGRADE_BACKUP"
        const val MARIADB_MASTER_HOST: String = "MARIADB_MASTER_HOST"
        const val MARIADB_REPLICATION_USER: String = "MARIADB_REPLICATION_USER"
        const val MARIADB_REPLICATION_PASSWORD_HASH: String = "MARIADB_REPLICATION_PASSWORD_HASH"
        const val MARIADB_REPLICATION_PASSWORD: String = "MARIADB_REPLICATION_PASSWORD"

        /**
         * Holds all 28 Env constants once each, in declaration order. The list is built when Env
         * is first initialised, and a constant added above is missing from it unless it is also
         * appended here. The name ends in S, unlike HazelcastImage's ALL_ENV.
         */
        val ALL_ENVS = listOf(
                MARIADB_ROOT_PASSWORD,
                MARIADB_USER,
                MARIADB_PASSWORD,
                MARIADB_DATABASE,
                MARIADB_ALLOW_EMPTY_PASSWORD,
                MARIADB_AUTO_UPGRADE,
                MARIADB_RANDOM_ROOT_PASSWORD,
                MARIADB_ROOT_PASSWORD_HASH,
                MYSQL_ROOT_PASSWORD,
                MARIADB_ALLOW_EMPTY_ROOT_PASSWORD,
                MYSQL_ALLOW_EMPTY_PASSWORD,
                MYSQL_RANDOM_ROOT_PASSWORD,
                MARIADB_ROOT_HOST,
                MYSQL_ROOT_HOST,
                MYSQL_DATABASE,
                MYSQL_USER,
                MARIADB_PASSWORD_HASH,
                MYSQL_PASSWORD,
                MARIADB_MYSQL_LOCALHOST_USER,
                MARIADB_MYSQL_LOCALHOST_GRANTS,
                MARIADB_HEALTHCHECK_GRANTS,
                MARIADB_INITDB_SKIP_TZINFO,
                MYSQL_INITDB_SKIP_TZINFO,
                MARIADB_DISABLE_UPGRADE_BACKUP,
                MARIADB_MASTER_HOST,
                MARIADB_REPLICATION_USER,
                MARIADB_REPLICATION_PASSWORD_HASH,
                MARIADB_REPLICATION_PASSWORD
        )
    }
}
