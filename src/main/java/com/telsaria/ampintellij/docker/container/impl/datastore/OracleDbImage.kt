/*
 * Holds the image coordinates and environment variable names for the Oracle Database container
 * images. The Oracle image support uses them for its repository list, image-name matching,
 * suggestions, health check and connection model.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

internal object OracleDbImage {

    const val REGISTRY = "container-registry.oracle.com"
    /**
     * Each Edition image is this prefix plus a lower-case name, so FREE is REGISTRY followed by
     * /database/free. Image tags are matched against this prefix.
     */
    const val NAME_PREFIX = "${REGISTRY}/database/"

    const val SYSTEM_USER = "SYSTEM"

    enum class Edition(val title: String, val image: String) {
        FREE("Free", NAME_PREFIX + "free"),
        EXPRESS("Express", NAME_PREFIX + "express"),
        ENTERPRISE("Enterprise", NAME_PREFIX + "enterprise"),
    }

    object Env {
        const val ORACLE_PDB = "ORACLE_PDB"
        const val ORACLE_PWD = "ORACLE_PWD"
        const val ORACLE_SID = "ORACLE_SID"
        const val INIT_SGA_SIZE = "INIT_SGA_SIZE"
        const val INIT_PGA_SIZE = "INIT_PGA_SIZE"
        const val INIT_CPU_COUNT = "INIT_CPU_COUNT"
        const val INIT_PROCESSES = "INIT_PROCESSES"
        const val AUTO_MEM_CALCULATION = "AUTO_MEM_CALCULATION"
        const val ORACLE_EDITION = "ORACLE_EDITION"
        const val ORACLE_CHARACTERSET = "ORACLE_CHARACTERSET"
        const val ENABLE_ARCHIVELOG = "ENABLE_ARCHIVELOG"
        const val ENABLE_TCPS = "ENABLE_TCPS"
        const val TCPS_CERTS_LOCATION = "TCPS_CERTS_LOCATION"

        /**
         * Contains all thirteen names above, returned unchanged as the environment suggestions.
         */
        val ALL_ENVS = listOf(
            ORACLE_PDB, ORACLE_PWD, ORACLE_SID, INIT_SGA_SIZE, INIT_PGA_SIZE, INIT_CPU_COUNT, INIT_PROCESSES,
            AUTO_MEM_CALCULATION, ORACLE_EDITION, ORACLE_CHARACTERSET, ENABLE_ARCHIVELOG,
            ENABLE_TCPS, TCPS_CERTS_LOCATION,
        )
    }

}
