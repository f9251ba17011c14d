/*
 * Gathers the fixed names for a SQL Server container: the image reference, the environment
 * variable keys it accepts, and the edition choices with their default.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

object MicrosoftSqlServerImage {

    /**
     * Holds the repository path only, with no tag attached.
     */
    const val NAME = "mcr.microsoft.com/mssql/server"
    /**
     * Each constant's value is identical to its own name, so a key can be passed on as the
     * variable name without mapping.
     */
    object Env {
        const val SA_PASSWORD = "SA_PASSWORD"
        const val ACCEPT_EULA = "ACCEPT_EULA"
        const val MSSQL_PID = "MSSQL_PID"
        const val MSSQL_SA_PASSWORD = "MSSQL_SA_PASSWORD"
        const val MSSQL_LCID = "MSSQL_LCID"
        const val MSSQL_COLLATION = "MSSQL_COLLATION"
        const val MSSQL_MEMORY_LIMIT_MB = "MSSQL_MEMORY_LIMIT_MB"
        const val MSSQL_TCP_PORT = "MSSQL_TCP_PORT"
        const val MSSQL_IP_ADDRESS = "MSSQL_IP_ADDRESS"
        const val MSSQL_BACKUP_DIR = "MSSQL_BACKUP_DIR"
        const val MSSQL_DATA_DIR = "MSSQL_DATA_DIR"
        const val MSSQL_LOG_DIR = "MSSQL_LOG_DIR"
        const val MSSQL_DUMP_DIR = "MSSQL_DUMP_DIR"
        const val MSSQL_ENABLE_HADR = "MSSQL_ENABLE_HADR"
        const val MSSQL_AGENT_ENABLED = "MSSQL_AGENT_ENABLED"
        const val MSSQL_MASTER_DATA_FILE = "MSSQL_MASTER_DATA_FILE"
        const val MSSQL_MASTER_LOG_FILE = "MSSQL_MASTER_LOG_FILE"
        const val MSSQL_ERROR_LOG_FILE = "MSSQL_ERROR_LOG_FILE"

        /**
         * Lists all 18 keys above, each once, in declaration order. A key added to Env but not
         * here is skipped by any code that iterates this list.
         */
        val ALL_ENVS = listOf(
            SA_PASSWORD,
            ACCEPT_EULA,
            MSSQL_PID,
            MSSQL_SA_PASSWORD,
            MSSQL_LCID,
            MSSQL_COLLATION,
            MSSQL_MEMORY_LIMIT_MB,
            MSSQL_TCP_PORT,
            MSSQL_IP_ADDRESS,
            MSSQL_BACKUP_DIR,
            MSSQL_DATA_DIR,
            MSSQL_LOG_DIR,
            MSSQL_DUMP_DIR,
            MSSQL_ENABLE_HADR,
            MSSQL_AGENT_ENABLED,
            MSSQL_MASTER_DATA_FILE,
            MSSQL_MASTER_LOG_FILE,
            MSSQL_ERROR_LOG_FILE
        )

    }

    /**
     * Matches the first entry of EDITIONS, so a default selection drawn from that array lines up
     * with this value.
     */
    const val DEFAULT_EDITION = "Developer"

    val EDITIONS = arrayOf(
        "Developer",
        "Express",
        "Standard",
        "Enterprise",
        "EnterpriseCore"
    )
}
