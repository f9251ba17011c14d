/*
 * Base for named, persisted connections, pairing each name with its stored config.
 */
package com.telsaria.ampintellij.yc.connections

sealed class StoredYCConnection(
    val name: String,
    val config: YCConnectionConfig
) : YCConnection
