/*
 * Identifies the datasource to query by its URL and optional user.
 */
package com.telsaria.ampsbb.dbeaver.schema

data class DbExecutableConnection(val url: String, val user: String?)
