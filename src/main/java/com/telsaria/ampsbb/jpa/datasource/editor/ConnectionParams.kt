/*
 * Immutable value pairing a host with a database name.
 */
package com.telsaria.ampsbb.jpa.datasource.editor

internal data class ConnectionParams(val host: String, val database: String)
