/*
 * Keeps the zookeeper image name and thirteen environment variable names under Env as constants,
 * each value equal to its own name.
 */
package com.telsaria.ampintellij.docker.container.impl.infrastructure

object ZookeeperImage {
    const val NAME = "zookeeper"

    object Env {
        const val ZOO_MY_ID = "ZOO_MY_ID"
        const val ZOO_SERVERS = "ZOO_SERVERS"
        const val ZOO_TICK_TIME = "ZOO_TICK_TIME"
        const val ZOO_INIT_LIMIT = "ZOO_INIT_LIMIT"
        const val ZOO_SYNC_LIMIT = "ZOO_SYNC_LIMIT"
        const val ZOO_MAX_CLIENT_CNXNS = "ZOO_MAX_CLIENT_CNXNS"
        const val ZOO_STANDALONE_ENABLED = "ZOO_STANDALONE_ENABLED"
        const val ZOO_ADMINSERVER_ENABLED = "ZOO_ADMINSERVER_ENABLED"
        const val ZOO_AUTOPURGE_PURGEINTERVAL = "ZOO_AUTOPURGE_PURGEINTERVAL"
        const val ZOO_AUTOPURGE_SNAPRETAINCOUNT = "ZOO_AUTOPURGE_SNAPRETAINCOUNT"
        const val ZOO_4LW_COMMANDS_WHITELIST = "ZOO_4LW_COMMANDS_WHITELIST"
        const val ZOO_CFG_EXTRA = "ZOO_CFG_EXTRA"
        /**
         * This is the one name here without the ZOO_ prefix, yet it is still listed in ALL_ENVS.
         */
        const val JVMFLAGS = "JVMFLAGS"
        /**
         * Holds all thirteen constants in declaration order as a plain val list, since a list
         * cannot be const; a constant added above is left out unless it is also added here.
         */
        val ALL_ENVS = listOf(ZOO_MY_ID, ZOO_SERVERS,
            ZOO_TICK_TIME,
            ZOO_INIT_LIMIT,
            ZOO_SYNC_LIMIT,
            ZOO_MAX_CLIENT_CNXNS,
            ZOO_STANDALONE_ENABLED,
            ZOO_ADMINSERVER_ENABLED,
            ZOO_AUTOPURGE_PURGEINTERVAL,
            ZOO_AUTOPURGE_SNAPRETAINCOUNT,
            ZOO_4LW_COMMANDS_WHITELIST,
            ZOO_CFG_EXTRA,
            JVMFLAGS
        )
    }
}
