/*
 * Holds the fixed strings for running a pgAdmin container: its name, image, mount path, the pgpass
 * and servers.json file names, a base path and the environment variable keys, with every key also
 * gathered in one list.
 */
package com.telsaria.ampintellij.docker.container.impl.tool

object PgAdminImage {

    const val NAME = "pgadmin"
    const val IMAGE = "dpage/pgadmin4"
    /**
     * The trailing slash means appending a file name such as PGPASS_FILE by plain concatenation
     * gives "/pgadmin4/pgpass".
     */
    const val BINDING_VOLUME = "/pgadmin4/"
    const val PGPASS_FILE = "pgpass"
    const val SERVERS_FILE = "servers.json"
    /**
     * A relative path, so any file opened with it resolves against the process working directory.
     */
    const val BASE_PATH = "./docker/"

    /**
     * Holds only variable names, not values; each constant's value equals its own name.
     */
    object Env {
        const val PGADMIN_DEFAULT_EMAIL = "PGADMIN_DEFAULT_EMAIL"
        const val PGADMIN_DEFAULT_PASSWORD = "PGADMIN_DEFAULT_PASSWORD"
        const val PGADMIN_CONFIG_SERVER_MODE = "PGADMIN_CONFIG_SERVER_MODE"
        const val PGADMIN_CONFIG_MASTER_PASSWORD_REQUIRED = "PGADMIN_CONFIG_MASTER_PASSWORD_REQUIRED"
        const val PGADMIN_DEFAULT_PASSWORD_FILE = "PGADMIN_DEFAULT_PASSWORD_FILE"
        const val PGADMIN_DISABLE_POSTFIX = "PGADMIN_DISABLE_POSTFIX"
        const val PGADMIN_ENABLE_TLS = "PGADMIN_ENABLE_TLS"
        const val PGADMIN_LISTEN_ADDRESS = "PGADMIN_LISTEN_ADDRESS"
        const val PGADMIN_LISTEN_PORT = "PGADMIN_LISTEN_PORT"
        const val PGADMIN_SERVER_JSON_FILE = "PGADMIN_SERVER_JSON_FILE"
        const val GUNICORN_ACCESS_LOGFILE = "GUNICORN_ACCESS_LOGFILE"
        const val GUNICORN_LIMIT_REQUEST_LINE = "GUNICORN_LIMIT_REQUEST_LINE"
        const val GUNICORN_THREADS = "GUNICORN_THREADS"

        /**
         * Lists all thirteen keys once each, in declaration order.
         */
        val ALL_ENVS: List<String> = listOf(
                PGADMIN_DEFAULT_EMAIL,
                PGADMIN_DEFAULT_PASSWORD,
                PGADMIN_CONFIG_SERVER_MODE,
                PGADMIN_CONFIG_MASTER_PASSWORD_REQUIRED,
                PGADMIN_DEFAULT_PASSWORD_FILE,
                PGADMIN_DISABLE_POSTFIX,
                PGADMIN_ENABLE_TLS,
                PGADMIN_LISTEN_ADDRESS,
                PGADMIN_LISTEN_PORT,
                PGADMIN_SERVER_JSON_FILE,
                GUNICORN_ACCESS_LOGFILE,
                GUNICORN_LIMIT_REQUEST_LINE,
                GUNICORN_THREADS
        )
    }
}
