/*
 * Maps each auth type to its connection class. getType walks the entries in declaration order and
 * returns the first whose class the connection's runtime class is assignable from, or null.
 */
package com.telsaria.ampintellij.yc.connections

enum class YCConnectionType(
    private val connectionClass: Class<out YCConnection>
) {
    TOKEN(YCTokenConnection::class.java),
    SERVICE_ACCOUNT_KEY(YCServiceAccountKeyConnection::class.java);

    companion object {
        fun getType(connection: YCConnection): YCConnectionType? {
            return YCConnectionType.entries.find {
                connection.javaClass.isAssignableFrom(it.connectionClass)
            }
        }
    }
}
