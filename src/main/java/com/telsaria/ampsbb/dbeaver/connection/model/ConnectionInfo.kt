package com.telsaria.ampsbb.dbeaver.connection.model

/**
 * Serialized to and from JSON as-is, so field names must match the API's keys.
 */
class ConnectionInfo(
    val url: String,
    val username: String?,
    val password: String?,
    val host: String?,
    val port: Int?,
    val database: String?,
)
