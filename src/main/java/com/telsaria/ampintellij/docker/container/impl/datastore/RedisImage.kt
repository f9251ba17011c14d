/*
 * Keeps the redis image name and five environment variable names as constants, each value equal to
 * its own name.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

object RedisImage {
    const val NAME = "redis"

    object Env {
        const val REDIS_ARGS = "REDIS_ARGS"
        const val REDISEARCH_ARGS = "REDISEARCH_ARGS"
        const val REDISJSON_ARGS = "REDISJSON_ARGS"
        const val REDISTIMESERIES_ARGS = "REDISTIMESERIES_ARGS"
        const val REDISBLOOM_ARGS = "REDISBLOOM_ARGS"
        /**
         * Lists all five names in declaration order; a new constant is left out unless it is also
         * added here.
         */
        val ALL_ENVS = listOf(
            REDIS_ARGS,
            REDISEARCH_ARGS,
            REDISJSON_ARGS,
            REDISTIMESERIES_ARGS,
            REDISBLOOM_ARGS,
        )
    }
}
