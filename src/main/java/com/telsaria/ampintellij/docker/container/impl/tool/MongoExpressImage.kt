/*
 * Holds the mongo-express image name and the names of the environment variables it reads, with
 * each constant equal to its own name. ALL_ENVS gathers all nineteen names in declaration order,
 * and MongoExpressDockerImageSupport offers that list as suggestions.
 */
package com.telsaria.ampintellij.docker.container.impl.tool

/**
 * Silences the ClassName and unused inspections for the constants below.
 */
@Suppress("ClassName", "unused")
object MongoExpressImage {
    const val NAME = "mongo-express"

    object Env {
        const val ME_CONFIG_BASICAUTH_USERNAME = "ME_CONFIG_BASICAUTH_USERNAME"
        const val ME_CONFIG_BASICAUTH_PASSWORD = "ME_CONFIG_BASICAUTH_PASSWORD"
        const val ME_CONFIG_MONGODB_ENABLE_ADMIN = "ME_CONFIG_MONGODB_ENABLE_ADMIN"
        const val ME_CONFIG_MONGODB_ADMINUSERNAME = "ME_CONFIG_MONGODB_ADMINUSERNAME"
        const val ME_CONFIG_MONGODB_ADMINPASSWORD = "ME_CONFIG_MONGODB_ADMINPASSWORD"
        const val ME_CONFIG_MONGODB_PORT = "ME_CONFIG_MONGODB_PORT"
        const val ME_CONFIG_MONGODB_SERVER = "ME_CONFIG_MONGODB_SERVER"
        const val ME_CONFIG_OPTIONS_EDITORTHEME = "ME_CONFIG_OPTIONS_EDITORTHEME"
        const val ME_CONFIG_REQUEST_SIZE = "ME_CONFIG_REQUEST_SIZE"
        const val ME_CONFIG_SITE_BASEURL = "ME_CONFIG_SITE_BASEURL"
        const val ME_CONFIG_SITE_COOKIESECRET = "ME_CONFIG_SITE_COOKIESECRET"
        const val ME_CONFIG_SITE_SESSIONSECRET = "ME_CONFIG_SITE_SESSIONSECRET"
        const val ME_CONFIG_SITE_SSL_ENABLED = "ME_CONFIG_SITE_SSL_ENABLED"
        const val ME_CONFIG_SITE_SSL_CRT_PATH = "ME_CONFIG_SITE_SSL_CRT_PATH"
        const val ME_CONFIG_SITE_SSL_KEY_PATH = "ME_CONFIG_SITE_SSL_KEY_PATH"
        const val ME_CONFIG_MONGODB_AUTH_DATABASE = "ME_CONFIG_MONGODB_AUTH_DATABASE"
        const val ME_CONFIG_MONGODB_AUTH_USERNAME = "ME_CONFIG_MONGODB_AUTH_USERNAME"
        const val ME_CONFIG_MONGODB_AUTH_PASSWORD = "ME_CONFIG_MONGODB_AUTH_PASSWORD"
        const val ME_CONFIG_MONGODB_URL = "ME_CONFIG_MONGODB_URL"

        /**
         * This list is kept by hand, so a new constant is only suggested once it is also added
         * here. Its order is the order in which the suggestions are returned.
         */
        val ALL_ENVS = listOf(
                ME_CONFIG_BASICAUTH_USERNAME,
                ME_CONFIG_BASICAUTH_PASSWORD,
                ME_CONFIG_MONGODB_ENABLE_ADMIN,
                ME_CONFIG_MONGODB_ADMINUSERNAME,
                ME_CONFIG_MONGODB_ADMINPASSWORD,
                ME_CONFIG_MONGODB_PORT,
                ME_CONFIG_MONGODB_SERVER,
                ME_CONFIG_OPTIONS_EDITORTHEME,
                ME_CONFIG_REQUEST_SIZE,
                ME_CONFIG_SITE_BASEURL,
                ME_CONFIG_SITE_COOKIESECRET,
                ME_CONFIG_SITE_SESSIONSECRET,
                ME_CONFIG_SITE_SSL_ENABLED,
                ME_CONFIG_SITE_SSL_CRT_PATH,
                ME_CONFIG_SITE_SSL_KEY_PATH,
                ME_CONFIG_MONGODB_AUTH_DATABASE,
                ME_CONFIG_MONGODB_AUTH_USERNAME,
                ME_CONFIG_MONGODB_AUTH_PASSWORD,
                ME_CONFIG_MONGODB_URL
        )
    }
}
