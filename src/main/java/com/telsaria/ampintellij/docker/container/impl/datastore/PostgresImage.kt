/*
 * Keeps the postgres image name, a major-version check that picks the data directory, and the
 * names of the environment variables the image reads.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

import com.telsaria.ampintellij.docker.container.util.SemanticVersionUtil
import com.telsaria.ampintellij.docker.container.util.extractSemanticVersion

object PostgresImage {
    const val NAME = "postgres"

    // An image without a recognizable version counts as 18 or newer.
    fun isPostgresAtLeast18(image: String): Boolean {
        val semver = extractSemanticVersion(image)
        return semver == SemanticVersionUtil.ZERO_VERSION || semver.isGreaterOrEqualThan(18, -1, -1)
    }

    object Env {
        const val POSTGRES_USER = "POSTGRES_USER"
        const val POSTGRES_PASSWORD = "POSTGRES_PASSWORD"
        const val POSTGRES_DB = "POSTGRES_DB"
        const val POSTGRES_HOST_AUTH_METHOD = "POSTGRES_HOST_AUTH_METHOD"
        const val POSTGRES_INITDB_ARGS = "POSTGRES_INITDB_ARGS"
        const val POSTGRES_INITDB_WALDIR = "POSTGRES_INITDB_WALDIR"
        const val PGDATA = "PGDATA"

        /**
         * POSTGRES_DB comes before POSTGRES_PASSWORD here, unlike in the constants above. This
         * order is the order in which the support class returns its suggestions.
         */
        val ALL_ENVS = listOf(
            POSTGRES_USER,
            POSTGRES_DB,
            POSTGRES_PASSWORD,
            POSTGRES_HOST_AUTH_METHOD,
            POSTGRES_INITDB_ARGS,
            POSTGRES_INITDB_WALDIR,
            PGDATA,
        )
    }
}
