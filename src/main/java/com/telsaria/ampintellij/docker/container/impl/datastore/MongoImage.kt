/*
 * Holds the fixed strings for a MongoDB datastore container: its name, the image to pull and its
 * initialisation environment variable keys.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

object MongoImage {
    const val NAME = "mongodb"
    const val IMAGE = "mongo"

    object Env {
        const val MONGO_INITDB_ROOT_USERNAME = "MONGO_INITDB_ROOT_USERNAME"
        const val MONGO_INITDB_ROOT_PASSWORD = "MONGO_INITDB_ROOT_PASSWORD"
        const val MONGO_INITDB_DATABASE = "MONGO_INITDB_DATABASE"

        /**
         * Lists all three keys, in reverse of their declaration order.
         */
        val ALL_ENVS = listOf(
            MONGO_INITDB_DATABASE,
            MONGO_INITDB_ROOT_PASSWORD,
            MONGO_INITDB_ROOT_USERNAME,
        )
    }
}
